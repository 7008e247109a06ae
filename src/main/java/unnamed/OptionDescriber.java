/*
 * Builds a plain-text listing of engine options by visiting each kind of option. Each visit turns
 * the option's allowed values into a phrase and hands it to describeOption, which writes one line
 * with the name, display name, allowed values, default and, only when the settings give a
 * different value, the value in effect. Visiting an option set writes its heading and indents the
 * lines of its members by two spaces while they are visited.
 */
package unnamed;

import com.talvitec.engine.BooleanOption;
import com.talvitec.engine.Choice;
import com.talvitec.engine.ChoiceOption;
import com.talvitec.engine.DecimalOption;
import com.talvitec.engine.IntegerOption;
import com.talvitec.engine.Option;
import com.talvitec.engine.OptionSet;
import com.talvitec.engine.OptionVisitor;
import com.talvitec.model.core2.EngineSettings;

import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * Appends a description of engine options to a buffer, one line per option: its allowed values, its default
 * and, where it differs, the value in effect under the given settings. The options of a set are indented.
 */
final class OptionDescriber implements OptionVisitor {
  private StringBuilder output;
  private EngineSettings settings;
  /**
   * Prefix of each option line: empty at the top level, two spaces while the members of a set are
   * visited.
   */
  private String tab;

  OptionDescriber (StringBuilder text, EngineSettings settings) {
    output = text;
    this.settings = settings;
    tab = "";
  }

  @Override public final void visit (BooleanOption option) {
    describeOption(option, "true/false");
  }

  @Override public final void visit (ChoiceOption option) {
    var choices = new StringJoiner(", ");
    // Each choice is listed as value and display text, so two choices give a phrase like "one of
    // 1: Fast, 2: Exact".
    for (Choice choice : (List<Choice>) (List) option.getChoices()) choices.add(choice.getValue() + ": " + choice.getDisplay());
    describeOption(option, "one of " + choices);
  }

  @Override public final void visit (IntegerOption option) {
    describeOption(option, "integer in [" + option.getRangeMin() + ", " + option.getRangeMax() + "]");
  }

  @Override public final void visit (DecimalOption option) {
    describeOption(option, "decimal in [" +
      TraceFormatter.formatNumber(option.getRangeMin()) + ", " +
      TraceFormatter.formatNumber(option.getRangeMax()) + "]");
  }

  @Override public final void visit (OptionSet options) {
    output.append(options.getDisplay()).append(":\n");
    // The indent is set before the members are visited and reset afterwards, so lines written
    // after the set are not indented.
    tab = "  ";
    options.optionsAccept(this);
    tab = "";
  }

  private <T> void describeOption (Option<T> option, String allowed) {
    Object current = settings.getValue(option); // The value in effect.
    output.append(tab).append(option.getName()).append(" (").append(option.getDisplay()).append("): ")
          .append(allowed).append("; default ").append(VerificationTools.describeValue((Object) option.getDefaultValue()));
    // Objects.equals also handles a null value on either side; when both values are equal, the
    // line ends after the default.
    if (!Objects.equals(current, option.getDefaultValue())) {
      output.append("; in effect ").append(VerificationTools.describeValue(current));
    }
    output.append("\n");
  }
}
