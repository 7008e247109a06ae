package com.talvitec.model.core2.lsc;

import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Node;

import java.awt.Point;
import java.util.ArrayList;

/**
 * What the LSC commands ask of the view that shows the chart: the layout it knows and the
 * refreshes of its painters.
 */
public interface ViewWorkAround {
	/** The larger of i and the lowest element's y plus 20. */
	int getInstanceLength(int i);

	void populateInstance(AbstractTemplate t);

	void populatePrechart(AbstractTemplate t);

	void populateCondition(AbstractTemplate t);

	/** The element index of the prechart, -1 if there is none. */
	int getPrechartIndex();

	Prechart getPrechart();

	void addInstanceLine(int prechartIndex, InstanceLine a);

	void removeInstanceLine(int prechartIndex, InstanceLine a);

	ArrayList<Condition> getConditionsOf(Node n);

	/** The first update attached to condition n, or null. */
	Update getUpdateOf(Node n);

	/** Removes the first update attached to c on line il from the model and returns it. */
	Update getAnchoredToConditionUpdate(Condition c, InstanceLine il);

	/** Moves the first update attached to c onto il. */
	void setAnchorToUpdate(InstanceLine il, Condition c);

	ArrayList<Point> getMaxSimregions(ArrayList<Simregion> l);
}
