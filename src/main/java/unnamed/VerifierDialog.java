/*
 * Builds and drives the progress dialog shown while queries are checked, loading its layout from
 * an XML description into a JDialog. Other code fills the timing, memory and progress fields and
 * calls reportResult for each finished query. That call logs the times, memory and outcome to the
 * queries panel and stores the result on the query. Cancelling has two stages: the first press
 * asks the engine to cancel, and a later confirmed press forces a disconnect and hides the dialog.
 */
package unnamed;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.core2.QueryValue;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.symbolic.SymbolicTrace;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;

@TypeAliases(names={"note", "progress", "pwlistload", "cpulabel", "cpuload", "memlabel", "memload", "swaplabel", "swapload", "cancelif", "cancelorkillBtn"})
public class VerifierDialog {
  static final ResourceBundle bundle;
  static final String pwlistLoadText;
  static final String cpuLabelText;
  static final String memLabelText;
  static final String swapLabelText;
  final ObservableRepository<SymbolicTrace> symbolicTraces;
  final ObservableRepository<ConcreteTrace> concreteTraces;
  private final ObservableRepository<List<String>> stringListHolder;
  final ObservableRepository<List<String>> textListHolder;
  static final SimpleDateFormat dateFormat;
  final QueryPanel log;
  final ArrayList<Query> queries;
  public final ArrayList<CannotEvaluateException> errors = new ArrayList();
  JDialog dialog;
  final MainWindow ownerFrame;
  JLabel note;
  JProgressBar progress;
  JLabel pwlistload;
  JLabel cpulabel;
  JLabel memlabel;
  JLabel swaplabel;
  MultiProgressBar cpuload;
  MultiProgressBar memload;
  MultiProgressBar swapload;
  JCheckBox cancelif;
  boolean running = true;
  long startTime;
  long phaseStartTime;
  long endTime;
  long phaseEndTime;
  long phaseStartMem;
  long phaseEndMem;
  long memTotal;
  long memUsed;
  final Timer refreshTimer;
  // refreshTimer copies this into the progress bar once per second, so a change shows up after up
  // to a second; the constructor creates the timer but does not start it.
  int progressValue;
  final Document document;
  // Stays false until the first cancel, after which each press takes the confirm-and-kill path.
  private boolean killing;
  private JButton cancelorkillBtn;
  final VerifierProgressFeedback refresher = new VerifierProgressFeedback(this);
  Query currentQuery;

  static {
    // The strings are read once when the class loads, so a missing bundle or key makes class
    // initialisation fail.
    bundle = ResourceBundle.getBundle("locale.Verifier");
    pwlistLoadText = bundle.getString("vd_pwlistLoad");
    cpuLabelText = bundle.getString("vd_cpuLabel");
    memLabelText = bundle.getString("vd_memLabel");
    swapLabelText = bundle.getString("vd_swapLabel");
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
  }
  
  public VerifierDialog(MainWindow paramMainWindow, ArrayList<Query> paramArrayList, Document paramDocument)
  {
    assert (paramMainWindow != null);
    ownerFrame = paramMainWindow;
    PluginRegistry localPluginRegistry = paramMainWindow.repository;
    symbolicTraces = localPluginRegistry.getSymbolicTraceRepository();
    concreteTraces = localPluginRegistry.getConcreteTraceRepository();
    stringListHolder = localPluginRegistry.getZoneStrategyRepository();
    textListHolder = localPluginRegistry.getStrategyRepository();
    log = paramMainWindow.queriesTab;
    queries = paramArrayList;
    document = paramDocument;
    // The engine gets this object so the layout load can fill the component fields. pwlistload,
    // cpulabel, the bars and the button are used just below without being assigned here.
    SwixmlEngine localSwixmlEngine = new SwixmlEngine(this);
    dialog = new JDialog(paramMainWindow);
    localSwixmlEngine.load("xml/VerificationDialog.xml", dialog);
    // Mode 0 is DO_NOTHING_ON_CLOSE: closing from the title bar leaves the window open and only
    // runs the listener added next.
    dialog.setDefaultCloseOperation(0);
    dialog.addWindowListener(new DialogCloseListener(this));
    dialog.setIconImages(paramMainWindow.getIconImages());
    cancelorkillBtn.addActionListener(this::onCancelOrKill);
    pwlistload.setText(MessageFormat.format(pwlistLoadText, new Object[] {Integer.valueOf(0)}));
    cpulabel.setText(MessageFormat.format(cpuLabelText, new Object[] {Integer.valueOf(0),Integer.valueOf(0),Integer.valueOf(0)}));
    memlabel.setText(MessageFormat.format(memLabelText, new Object[] {Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0)}));
    swaplabel.setText(MessageFormat.format(swapLabelText, new Object[] {Integer.valueOf(0), Integer.valueOf(0)}));
    // The CPU bar gets two segments over a maximum of 100, and the second is recoloured. That
    // write also changes this bar's palette array.
    cpuload.setValues(new long[2]);
    cpuload.setMaximum(100);
    cpuload.barColors[1] = Color.red.darker();
    
    refreshTimer = new Timer(1000, paramActionEvent -> progress.setValue(progressValue));
    
    Font localFont = cpulabel.getFont();
    cpuload.setFont(localFont);
    memload.setFont(localFont);
    swapload.setFont(localFont);
  }

  // The first call, from the button or the window close, cancels the engine and relabels the
  // button as kill. Later calls show a yes/no confirm, and only YES_OPTION (0) kills.
  void onCancelOrKill(ActionEvent app)
  {
    if (!killing) {
      ownerFrame.engine.cancel();
      cancelorkillBtn.setText(bundle.getString(("v_killEngine")));
      cancelorkillBtn.setToolTipText(bundle.getString(("v_killEngine_tt")));
      killing = true;
    } else if (JOptionPane.showConfirmDialog(null, bundle.getString(("v_killEngine_message")), bundle.getString("v_killEngine_message_title"), 0) == 0) {
      log.appendStatus(bundle.getString("v_killing") + "\n");
      
      // Times and memory are logged before the disconnect, using whatever the fields hold at that
      // moment.
      logTimesAndMemory();
      ownerFrame.engine.forceDisconnect();
      closeDialog();
    }
    else {
      // Declining leaves the engine running and shows the dialog again.
      dialog.setVisible(true);
    }
  }
  
  public void closeDialog()
  {
    try
    {
      // Blocks the calling thread for 100 ms. An interrupt turns into a RuntimeException, and the
      // dialog then stays visible.
      Thread.sleep(100L);
    } catch (Exception localException) {
      throw new RuntimeException(localException);
    }
    if (dialog != null) {
      dialog.setVisible(false);
    }
  }
  
  final void logTimesAndMemory() {
    // The differences are divided by 1000 before formatting: a start of 2000 and an end of 5500
    // give 3.5. The memory change is divided the same way, while memUsed and memTotal are logged
    // raw.
    double d1 = (endTime - startTime) / 1000.0D;
    double d2 = (phaseEndTime - phaseStartTime) / 1000.0D;
    double d3 = (phaseEndMem - phaseStartMem) / 1000.0D;
    log.appendStatus(MessageFormat.format(bundle.getString("vd_timeused"), new Object[] { Double.valueOf(d1), Double.valueOf(d2), Double.valueOf(d3) }));
    log.appendStatus(MessageFormat.format(bundle.getString("vd_memused"), new Object[] { Long.valueOf(memUsed), Long.valueOf(memTotal) }));
  }
  
  final void reportResult(Query paramQuery, QueryResult paramQueryResult)
  {
    // Keys are indexed by status ordinal, so their order must follow the declaration order of
    // QueryValue.Status; the assert checks only that the counts match.
    final String[] arrayOfString = { "v_propertySatisfied", "v_propertyMaybeSatisfied", "v_propertyMaybeNotSatisfied", "v_propertyNotSatisfied", "v_errorMessage" };
    assert (arrayOfString.length == QueryValue.Status.values().length);
    
    logTimesAndMemory();
    
    QueryValue.Status localStatus = paramQueryResult.getStatus();
    // Unchecked results are reported from their exception instead. An Unchecked result with no
    // exception logs only the times and memory.
    if (localStatus != QueryValue.Status.Unchecked) {
      log.appendStatus(bundle.getString(arrayOfString[localStatus.ordinal()]));
    }
    else {
      assert (paramQueryResult.getStatus() == QueryValue.Status.Unchecked);
      CannotEvaluateException localCannotEvaluateException = paramQueryResult.getException();
      if (localCannotEvaluateException != null) {
        String str1 = bundle.getString("v_errorMessage") + localCannotEvaluateException.getMessage() + "\n";
         
        log.appendStatus(str1);
        
        if (!localCannotEvaluateException.errorPath.isEmpty()) {
          // A start line of 3 and an end line of 7 give "3->7", while an end at or before the
          // start gives just "3"; columns follow the same rule.
          String str2 = localCannotEvaluateException.endLine > localCannotEvaluateException.startLine ? localCannotEvaluateException.startLine + "->" + localCannotEvaluateException.endLine : String.valueOf(localCannotEvaluateException.startLine);
          
          String str3 = localCannotEvaluateException.endColumn > localCannotEvaluateException.startColumn ? localCannotEvaluateException.startColumn + "->" + localCannotEvaluateException.endColumn : String.valueOf(localCannotEvaluateException.startColumn);
          
          String str4 = bundle.getString("v_errorLocation") + localCannotEvaluateException.errorPath + ":" + str2 + ":" + str3;
          
          log.appendStatus(str4);
        }
        if (!localCannotEvaluateException.errorContext.isEmpty()) {
          String str5 = bundle.getString("v_errorContext") + localCannotEvaluateException.errorContext;
          log.appendStatus(str5);
        }
        Main.errorDialog.handleThrowable(localCannotEvaluateException);
      }
    }
    // The result is stored on the query whatever the status, after everything has been logged.
    paramQuery.setResult(paramQueryResult);
  }
}
