/*
 * Opens a coverage table for the trace in the owning tab, with one row per process and a final row
 * for the whole system. Each process row takes the positions and column and row counts from that
 * process's view. The system row joins all positions, sorts them and adds up the counts. Nothing
 * happens when the system holder reports no processes.
 */
package unnamed;

import com.talvitec.model.system.TalvitecSystem;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;

final class CoverageReportAction extends AbstractAction {
  private SymbolicSimulatorTab owner;
  
  CoverageReportAction(SymbolicSimulatorTab paramSymbolicSimulatorTab) {
    owner = paramSymbolicSimulatorTab;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    if (((TalvitecSystem)((SimulatorBase) owner).systemHolder.get()).getNoOfProcesses() <= 0) return;
    // The step count comes from the trace size. A trace model of size 5 gives (5+1)/2 = 3, and the
    // title then reads "2-step Coverage".
    int i = (owner.traceModel.getSize() + 1) / 2;
    CoverageTable localCoverageTable = new CoverageTable(i - 1 + "-step Coverage");
    localCoverageTable.setSize(400, 600);
    ArrayList localArrayList1 = new ArrayList();
    int j = 0;
    ArrayList localArrayList2 = new ArrayList();
    int k = 0;
    // The loop uses each process index to index processPanels as well, so both must have the same
    // length.
    assert ((SimulatorBase) owner).processPanels.length == ((TalvitecSystem)((SimulatorBase) owner).systemHolder.get()).getNoOfProcesses();
    for (int m = 0; m < ((TalvitecSystem)((SimulatorBase) owner).systemHolder.get()).getNoOfProcesses(); m++) {
      com.talvitec.model.system.Process localProcess = ((TalvitecSystem)((SimulatorBase) owner).systemHolder.get()).getProcess(m);
      TemplateView localProcessView = (TemplateView)((SimulatorBase) owner).processPanels[m].view;
      ArrayList localArrayList3 = localProcessView.getXPositions();
      ArrayList localArrayList4 = localProcessView.getYPositions();
      int n = localProcessView.getColumnCount();
      int i1 = localProcessView.getRowCount();
      localCoverageTable.addRow(localProcess.getName(), i, localArrayList3, n, localArrayList4, i1);
      localArrayList1.addAll(localArrayList3);
      j += n;
      localArrayList2.addAll(localArrayList4);
      k += i1;
    }
    // The joined lists are sorted before they build the system row. The per-process rows get their
    // lists as the views return them.
    Collections.sort(localArrayList1);
    Collections.sort(localArrayList2);
    localCoverageTable.addRow("system", i, localArrayList1, j, localArrayList2, k);
    localCoverageTable.validate();
    localCoverageTable.setVisible(true);
  }
}
