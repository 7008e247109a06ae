/*
 * Receives progress callbacks from the verification engine and mirrors them onto a VerifierDialog:
 * system totals, CPU, memory and swap bars and labels, trace-loading progress, log lines and
 * result text. setProgressAvail sets running, so the next setProgress records its cpu, cpusys and
 * realtime as the baseline; every setProgress then stores them as end values for the next rate
 * calculation. A trace callback stops the refresh timer that setLength started and attaches the
 * trace to the result; in single-query runs the user is asked whether to load it.
 */
package unnamed;

import com.talvitec.engine.QueryFeedback;
import com.talvitec.gui.Main;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.symbolic.SymbolicTrace;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// Handles progress messages from the verifier.
final class VerifierProgressFeedback implements QueryFeedback {
	private VerifierDialog dialog;

	VerifierProgressFeedback(VerifierDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void setSystemInfo(long nCPUs, long totalPhysMem, long totalSwap) {
		// The bars start at zero, with three memory segments and two swap segments, and are scaled
		// to the reported totals.
		dialog.memload.setValues(new long[3]);
		dialog.memload.setTotal(totalPhysMem);
		dialog.swapload.setValues(new long[2]);
		dialog.swapload.setTotal(totalSwap);
	}

	@Override
	public final void setProgressAvail(boolean avail) {
		// Marks the next setProgress call as the first sample of this run.
		dialog.running = true;
		dialog.pwlistload.setVisible(avail);
		dialog.cpuload.setVisible(avail);
		dialog.cpulabel.setVisible(avail);
		dialog.memload.setVisible(avail);
		dialog.memlabel.setVisible(avail);
		dialog.swapload.setVisible(avail);
		dialog.swaplabel.setVisible(avail);
		dialog.cancelif.setVisible(avail);
		dialog.dialog.pack();
		dialog.dialog.validate();
	}

	@Override
	public final void setProgress(int pwslist,
		long physLimit, long physLoad, long freemem, long bufmem, long swapcur, long swaptot,
		long cpu, long cpusys, long realtime) {

		// The first sample after setProgressAvail becomes the baseline for elapsed times and
		// resets the peak memory values.
		if (dialog.running) {
			dialog.startTime = cpu;
			dialog.phaseStartTime = cpusys;
			dialog.phaseStartMem = realtime;
			dialog.running = false;
			dialog.memTotal = 0;
			dialog.memUsed = 0;
		}

		dialog.pwlistload.setText(MessageFormat.format(
			VerifierDialog.pwlistLoadText, new Object[]{pwslist}));

		long memmax = dialog.memload.getMaximum();

		// Rates are computed only when realtime has advanced, which also rules out a division by
		// zero. Example: cpu up 1500 and realtime up 2000 since the last sample gives 75 in
		// segment 0.
		if (realtime > dialog.phaseEndMem) {
			dialog.cpuload.setValueAt(0, 100 * (cpu - dialog.endTime)
				/ (realtime - dialog.phaseEndMem));
			dialog.cpuload.setValueAt(1, 100 * (cpusys - dialog.phaseEndTime)
				/ (realtime - dialog.phaseEndMem));
			// Elapsed values since the baseline are divided by 1000 using integer division.
			dialog.cpulabel.setText(MessageFormat.format(VerifierDialog.cpuLabelText,
				new Object[]{(cpu - dialog.startTime) / 1000, (cpusys - dialog.phaseStartTime) / 1000,
					(realtime - dialog.phaseStartMem) / 1000}));
		}
		dialog.endTime = cpu;
		dialog.phaseEndTime = cpusys;
		dialog.phaseEndMem = realtime;

		// memTotal and memUsed keep the largest values seen since the baseline.
		if (dialog.memTotal < physLimit) {
			dialog.memTotal = physLimit;
		}
		if (dialog.memUsed < physLoad) {
			dialog.memUsed = physLoad;
		}

		// The second memory segment is the bar maximum minus the used, free and buffer values.
		long free = dialog.memload.getMaximum() - physLoad - freemem - bufmem;

		dialog.memload.setValueAt(0, physLoad);
		dialog.memload.setValueAt(1, free);
		dialog.memload.setValueAt(2, freemem);

		// Shifting right by 10 divides by 1024 for the label, so 2097152 shows as 2048.
		dialog.memlabel.setText(MessageFormat.format(VerifierDialog.memLabelText,
			new Object[]{physLoad >> 10, free >> 10, freemem >> 10}));

		free = dialog.swapload.getMaximum() - swapcur - swaptot;

		dialog.swapload.setValueAt(0, swapcur);
		dialog.swapload.setValueAt(1, free);

		dialog.swaplabel.setText(MessageFormat.format(VerifierDialog.swapLabelText,
			new Object[]{swapcur >> 10, free >> 10}));

		// With the cancel box checked, a physLimit above the memory bar maximum cancels the engine
		// and logs the kill together with times and memory.
		if (dialog.cancelif.isSelected() && physLimit > dialog.memload.getMaximum()) {
			dialog.ownerFrame.engine.cancel();
			dialog.log.appendStatus(VerifierDialog.bundle.getString("v_killing") + "\n");
			dialog.logTimesAndMemory();
		}

		// dialog.dialog is null once verifySelectedQueries has closed and cleared it.
		if (dialog.dialog != null) {
			dialog.dialog.repaint();
		}
	}

	@Override
	public final void setLength(int length) {
		// The bar maximum and the note are set on the event thread, while progressValue is reset
		// and the timer started on the calling thread.
		EventQueue.invokeLater(() -> {
			dialog.progress.setMaximum(length);
			dialog.note.setText(VerifierDialog.bundle.getString("v_loadingTrace"));
		});
		dialog.progressValue = 0;
		dialog.refreshTimer.start();
	}

	@Override
	public final void setTrace(char result, String msg, SymbolicTrace trace, QueryResult qr) {

		// Stops the timer that setLength started. With a trace, the trace is made read-only,
		// stored on the result and offered for loading; without one, only the message is shown.
		dialog.refreshTimer.stop();
		if (trace != null) {
			trace.markReadonly();
			qr.setSymbolicTrace(trace);
			showLoadWarning(msg, qr, () -> dialog.symbolicTraces.put(trace));
		} else {
			setFeedback(msg);
		}
	}

	@Override
	public final void setTrace(char result, String msg, ConcreteTrace trace, QueryResult qr) {

		// Same flow as the symbolic overload, for a concrete trace.
		dialog.refreshTimer.stop();
		if (trace != null) {
			trace.markReadonly();
			qr.setConcreteTrace(trace);
			showLoadWarning(msg, qr, () -> dialog.concreteTraces.put(trace));
		} else {
			setFeedback(msg);
		}
	}

	private void showLoadWarning(String msg, QueryResult qr, Runnable load) {
		// Runs with other than exactly one query never ask and never load the trace.
		if (dialog.queries.size() != 1) {
			return;
		}

		try {
			// invokeAndWait blocks the calling thread until the user answers; load runs on the
			// event thread, and only after Yes.
			EventQueue.invokeAndWait(() -> {
				String text = msg;
				if (msg != null && msg.length() > 0) {
					text += "\n";
				} else {
					text = "";
				}

				dialog.ownerFrame.setEnabled(true);
				// An 'E' or 'N' result selects the v_loadWarningWithError text.
				if ((qr.getResult() == 'E') || (qr.getResult() == 'N')) {
					text += VerifierDialog.bundle.getString("v_loadWarningWithError");
				} else {
					text += VerifierDialog.bundle.getString("v_loadWarning");
				}
				if (JOptionPane.showConfirmDialog(dialog.ownerFrame, text, 
						VerifierDialog.bundle.getString("v_loadWarningTitle"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					load.run();
				}
			});
		} catch (InterruptedException ex) {
		} catch (InvocationTargetException ex) {
		}
	}

	@Override
	public final void setFeedback(String msg) {
		// A popup appears only for non-empty text in single-query runs.
		if (msg != null && msg.length() > 0) {
			if (dialog.queries.size() == 1) {
				SwingUtilities.invokeLater(() -> Main.queryResultDialog.showMessage(msg));
			}
		}
	}

	@Override
	public final void setCurrent(int pos) {
		// Only stores the position; nothing is repainted here.
		dialog.progressValue = pos;
	}

	@Override
	public final void appendText(String text) {
		dialog.log.appendStatus(text);
	}

	@Override
	public final void setResultText(String text) {
		dialog.currentQuery.getResult().setMessage(text);
	}
}
