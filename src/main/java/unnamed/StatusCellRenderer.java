/*
 * Colors a row's status text by comparing it with the owner panel's localized status messages.
 * Unsatisfied, killing or error text is red, satisfied text dark green, maybe results dark yellow,
 * and text starting with Established gray. Every check runs, so a later match overrides an earlier
 * one, and error text always ends up red.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

@SuppressWarnings("serial")
final class StatusCellRenderer extends DefaultListCellRenderer {
	private QueryPanel owner;

	StatusCellRenderer(QueryPanel owner) {
		this.owner = owner;
	}

	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// White is kept only for null values; any non-null value gets the list background.
		setBackground(Color.white);
		if (value != null) {
			this.setBackground(list.getBackground());
			String status;
			if ((status = (String) value).equals(QueryPanel.messages.getString("v_propertyNotSatisfied")) || status.equals(QueryPanel.messages.getString("v_killing")))
				setForeground(Color.red);
			if (status.equals(QueryPanel.messages.getString("v_propertySatisfied")))
				setForeground(Color.green.darker());
			if (status.equals(QueryPanel.messages.getString("v_propertyMaybeSatisfied")) || status.equals(QueryPanel.messages.getString("v_propertyMaybeNotSatisfied")))
				setForeground(Color.yellow.darker());
			if (((String) value).startsWith("Established"))
				setForeground(new Color(130, 130, 130));
			if (status.contains(QueryPanel.messages.getString("v_errorMessage")) || status.contains(QueryPanel.messages.getString("v_errorLocation")) || status.contains(QueryPanel.messages.getString("v_errorContext")))
				setForeground(Color.red);
			owner.queryJList.repaint();
		}
		return this;
	}

}
