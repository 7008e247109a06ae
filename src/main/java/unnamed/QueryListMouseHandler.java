/*
 * Handles mouse input on the query list. A press on a row's plot button selects that row and draws
 * the button pushed. The matching release, or a platform popup trigger, opens a context menu. The
 * menu is rebuilt each time from the chosen query's result, listing its plots, its concrete and
 * symbolic traces and its strategy. Each entry opens a plot window, loads a trace into the
 * document's repository, or saves the strategy to a file.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.DataSet2D;
import com.talvitec.model.core2.Query;
import com.talvitec.model.core2.QueryResult;
import com.talvitec.model.system.AbstractTrace;
import com.talvitec.model.system.concrete.ConcreteTrace;
import com.talvitec.model.system.symbolic.SymbolicTrace;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

final class QueryListMouseHandler extends MouseAdapter {

	private final JPopupMenu popupMenu = new JPopupMenu();
	private final PluginRegistry document;
	/**
	 * pressed and pressedIndex remember a press that landed on a plot button; -2 marks none,
	 * distinct from the -1 that locationToIndex gives when no row is hit.
	 */
	private boolean pressed;
	private int pressedIndex = -2;
	private QueryPanel owner;

	public QueryListMouseHandler(QueryPanel owner, PluginRegistry document) {
		this.owner = owner;
		this.document = document;
	}

	public final void mousePressed(MouseEvent e) {
		if (isOverCell(e)) {
			QueryCellRenderer r = (QueryCellRenderer) this.owner.queryJList.getCellRenderer();
			int index = this.owner.queryJList.locationToIndex(e.getPoint());
			this.owner.selectQuery(index);
			this.pressedIndex = index;
			r.hoveredIndex = index;
			this.owner.queryJList.repaint();
			this.pressed = true;
		} else {
			this.pressed = false;
			this.pressedIndex = -2;
			// Popup triggers arrive on press on some platforms and on release on others, so both
			// handlers check for them.
			if (e.isPopupTrigger() && e.getSource().equals(this.owner.queryJList))
				showPopup(e);
		}
	}

	public final void mouseReleased(MouseEvent e) {
		QueryCellRenderer r = (QueryCellRenderer) this.owner.queryJList.getCellRenderer();
		r.hoveredIndex = -1;
		// The menu opens when a press that started on a plot button ends over one, or on a popup
		// trigger; otherwise the list is only repainted to clear the pushed look.
		if (this.pressed && isOverCell(e)
				|| e.isPopupTrigger() && e.getSource().equals(this.owner.queryJList))
			showPopup(e);
		else
			this.owner.queryJList.repaint();
	}

	private boolean isOverCell(MouseEvent e) {
		QueryCellRenderer r = (QueryCellRenderer) this.owner.queryJList.getCellRenderer();
		int x = e.getX(), y = e.getY();
		// map y into the coordinate space of a single cell
		if (this.owner.queryJList.getHeight() != 0 && this.owner.queryJList.getModel().getSize() != 0)
			y %= this.owner.queryJList.getHeight() / this.owner.queryJList.getModel().getSize();
		// Row height is taken as the list height divided by the row count, so all rows are assumed
		// equal; with a 200-pixel list of 10 rows, y=47 becomes 7 before being tested against the
		// button's bounds inside the renderer panel.
		return r.plotButton.getBounds().contains(x, y);
	}

	private void showPopupAt(MouseEvent e, int x, int y) {
		boolean wasPressed = this.pressed;
		this.pressed = false;
		int index = this.owner.queryJList.locationToIndex(e.getPoint());
		// After a press on a plot button, the menu opens only if the release lands on the same
		// row; a plain popup trigger needs just a row.
		if (index >= 0 && (!wasPressed || index == this.pressedIndex)) {
			this.owner.selectQuery(index);
			Query selectedQuery = (Query) this.owner.queryJList.getModel().getElementAt(index);
			if (selectedQuery == null)
				return;
			QueryResult result = selectedQuery.getResult();
			// The single shared menu is emptied and refilled for this row, and shown only if the
			// result offered at least one entry.
			this.popupMenu.removeAll();
			result.getPlots().forEach(this::addPlotItem);
			result.getConcreteTrace().ifPresent(this::addLoadConcreteTraceItem);
			result.getSymbolicTrace().ifPresent(this::addLoadSymbolicTraceItem);
			result.getStrategy().ifPresent(this::addSaveStrategyItem);
			if (this.popupMenu.getComponentCount() > 0)
				this.popupMenu.show(e.getComponent(), x, y);
		}
	}

	private void addSaveStrategyItem(String strategyId) {
		this.addMenuItem("Save strategy", ev -> {
			JFileChooser openFile;
			if ((openFile = new JFileChooser()).showSaveDialog(this.owner.appContext) != JFileChooser.APPROVE_OPTION)
				return;
			// Errors from fetching the strategy go to the error dialog; an empty strategy or a
			// failed write shows the save-failed message, and the writer is closed either way.
			this.owner.appContext.engine.getStrategy(strategyId).swingExceptionally(Main.errorDialog::handleThrowable)
					.swingAccept(content -> {
						if (content.isEmpty())
							Main.errorDialog.showMessage(QueryPanel.messages.getString("v_saveStrategyFailed"));
						else {
							try (FileWriter w = new FileWriter(openFile.getSelectedFile())) {
								w.write(content);
							} catch (IOException e) {
								Main.errorDialog.showMessage(QueryPanel.messages.getString("v_saveStrategyFailed"));
							}
						}
					});
		});
	}

	private void addLoadSymbolicTraceItem(SymbolicTrace trace) {
		this.addMenuItem("Load symbolic trace", ev -> loadTrace(this.document.getSymbolicTraceRepository(), trace));
	}

	private void addLoadConcreteTraceItem(ConcreteTrace trace) {
		this.addMenuItem("Load concrete trace", ev -> loadTrace(this.document.getConcreteTraceRepository(), trace));
	}

	private <T extends AbstractTrace<?>> void loadTrace(ObservableRepository<T> traceRepo, T trace) {
		T old;
		// Confirmation is asked only when an existing trace is writable and has more than one
		// entry; declining keeps the old trace, otherwise the new one replaces it.
		if ((old = traceRepo.get()) != null
				&& !old.isReadonlyTrace()
				&& old.size() > 1
				&& JOptionPane.showConfirmDialog(this.owner.appContext, QueryPanel.messages.getString("v_loadWarning"),
				QueryPanel.messages.getString("v_loadWarningTitle"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		traceRepo.put(trace);
	}

	private void addPlotItem(DataSet2D set) {
		this.addMenuItem(set.getTitle(), ev -> {
			Query selected;
			// The window is titled with the selected query's formula and reuses the owner window's
			// icons.
			if ((selected = this.owner.queryJList.getSelectedValue()) != null && set != null) {
				JFrame frame;
				(frame = new JFrame(selected.getFormula()))
						.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.setIconImages(JOptionPane.getFrameForComponent(this.owner).getIconImages());
				frame.add((Component) PlotViewFactory.create(frame, set));
				// The base size is 600 by 400 pixels, scaled by the global font scale; a scale of
				// 1.5 gives 900 by 600.
				frame.setSize(Math.round(30 * 20 * Main.mainOptions.fontScale), Math.round(20 * 20 * Main.mainOptions.fontScale));
				frame.setLocationByPlatform(true);
				frame.setVisible(true);
			}
		});
	}

	private void addMenuItem(String label, ActionListener listener) {
		JMenuItem item;
		(item = new JMenuItem(label)).addActionListener(listener);
		this.popupMenu.add(item);
	}

	private void showPopup(MouseEvent e) {
		showPopupAt(e, e.getX(), e.getY());
	}
}
