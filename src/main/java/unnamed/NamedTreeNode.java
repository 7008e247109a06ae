/*
 * Extends the Swing mutable tree node with a HashMap from each child's name to that child, so
 * children can be fetched by name and a path of names can be resolved downward from this node. add
 * and insert enter a child in the map before the superclass links it, remove(int) takes it out,
 * and removeAllChildren clears it. Leaf status is read from the map, and collapsing a node
 * collapses its named descendants.
 */
package unnamed;

import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class NamedTreeNode<T extends NamedTreeNode> extends DefaultMutableTreeNode
{
	/**
	 * Holds one entry per distinct child name; when names repeat, the child added or inserted last
	 * owns the entry, and getChild returns only that child.
	 */
	private final HashMap<String, T> childrenByName = new HashMap<String, T>();

	protected final String          name;
	protected boolean expanded = false;
	protected NodeKind kind = NodeKind.Variable;


        public NamedTreeNode(String name)
	{
		this.name      = name;
		this.kind = NodeKind.Variable;
	}

        public NamedTreeNode(String name, NodeKind kind)
	{
		this.name      = name;
		this.kind = kind;
	}

	public final String getName()
	{
		return name;
	}

  /**
   * Only collapsing recurses: setting false walks the whole named subtree, while setting true
   * leaves the children as they were.
   */
  public final void setExpanded(boolean expanded) {
      this.expanded = expanded;
      if(!this.expanded)
        for (NamedTreeNode child : childrenByName.values()) {
                child.setExpanded(false);
           }
    }



  public final NodeKind getKind() {
      return kind;
    }

        @Override
	public void removeAllChildren()
	{
		childrenByName.clear();
		super.removeAllChildren();
	}

	@Override
	public void add(MutableTreeNode newChild)
	{

                if (newChild != null && !(newChild instanceof NamedTreeNode))
		{
			System.out.println("NamedTreeNode.add: expected a NamedTreeNode " +
					"child but got " + newChild.getClass());
                }
		NamedTreeNode child;

                // Class.cast returns null for null and throws ClassCastException for any other
                // non-NamedTreeNode, so after the message above such a child never reaches
                // super.add.
                if((child = NamedTreeNode.class.cast(newChild)) != null)
                      childrenByName.put(child.name, (T)child);

		super.add(newChild);
	}

	@Override
	public void insert(MutableTreeNode newChild, int index)
	{

                if (newChild != null && !(newChild instanceof NamedTreeNode))
		{
			System.out.println("NamedTreeNode.insert: expected a NamedTreeNode " +
					"child but got " + newChild.getClass());
                }

		NamedTreeNode child;
                if((child = NamedTreeNode.class.cast(newChild)) != null)
                        childrenByName.put(child.name, (T)child);


		super.insert(newChild, index);
	}

	/**
	 * Drops the child from the name index too, unless a later child with its name holds the entry.
	 * remove(MutableTreeNode), removeFromParent and removeAllChildren all come here.
	 */
	@Override
	public void remove(int index)
	{
		childrenByName.remove(((NamedTreeNode) getChildAt(index)).name, getChildAt(index));
		super.remove(index);
	}

	public final T getChild(String name)
	{
		return childrenByName.get(name);
	}

	/**
	 * Returns null when path is empty or path[0] is not this node's name; otherwise follows
	 * getChild for each later element and returns null as soon as a name is missing. Example:
	 * {"root","a","b"} on node root yields child b of child a, and {"root"} yields this node.
	 */
	public final NamedTreeNode findByPath(String[] path)
	{
		NamedTreeNode sofar = this;

		if (path.length == 0 || path[0] == null || !path[0].equals(name))
			return null;

		for (int i = 1 ; i < path.length ; ++i)
			if ((sofar = sofar.getChild(path[i])) == null)
				break;

		return sofar;
	}

	@Override
	public String toString() {
		return this.name;
	}
	
	/**
	 * Leaf status comes from the name map, not the child list.
	 */
	@Override
	public boolean isLeaf() {
		return childrenByName.isEmpty();
	}

}
