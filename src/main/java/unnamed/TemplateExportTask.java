/*
 * Background export job that writes the canvas's current template to a file at the canvas's zoom.
 * It uses TemplateView for Template instances and LscView for anything else, which it casts to
 * LscTemplate. After a successful write it records the file's folder as the next export directory
 * and returns true.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.ViewOptions;
import com.talvitec.model.Translator;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.io2.CachedOutputStream;

import java.io.File;
import java.io.OutputStream;

final class TemplateExportTask extends EncapsulatedWriter {
   private ViewOptions viewOptions;
   private Translator translator;
   private EditorCanvas panel;

   TemplateExportTask(EditorCanvas panel, File file, ViewOptions viewOptions, Translator translator) {
      super(file);
      this.panel = panel;
      this.viewOptions = viewOptions;
      this.translator = translator;
   }

   @Override
   public final boolean writeFile(File out) {
      try {
         OutputStream stream = new CachedOutputStream(out);
         if (this.panel.template instanceof Template) {
            TemplateView.exportTemplate((Template)this.panel.template, stream, this, null, this.viewOptions, this.translator, this.panel.zoom);
         } else {
            LscView.exportToStream((LscTemplate)this.panel.template, stream, this, null, this.panel.zoom);
         }

         stream.close();
         Main.setExportDir(out.getAbsoluteFile().getParentFile());
         return true;
      } catch (Throwable e) {
         // Failures propagate unchanged: rethrow's generic type is inferred as an unchecked
         // exception here, so checked exceptions pass through without a throws clause.
         throw rethrow(e);
      }
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
