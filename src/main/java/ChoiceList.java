/*
 * Pairs an AWT Choice with a list of value/name entries, so a selected label can be mapped to an
 * integer and back. addChoice appends to both in the same order, and each lookup scans the entries
 * and returns the first match.
 */
import java.awt.Choice;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

public class ChoiceList
{
 
 public Choice choice;
 public Vector entries;
 
 public final void addChoice(String name, int value)   {
       choice.addItem(name);
       entries.addElement(new ChoiceEntry(value,name));
 
 }

public final int valueOf(String name)   {
 
	Enumeration e = entries.elements();
	while(e.hasMoreElements())	{
		ChoiceEntry ce = (ChoiceEntry)e.nextElement();
		if (ce.name == name)	return ce.value;
	}
	
	// -99 means no entry has this name.
	return -99;

 }
 
 public final String nameOf(int value)    {
 
	Enumeration e = entries.elements();
	while(e.hasMoreElements())
	{
		ChoiceEntry ce = (ChoiceEntry)e.nextElement();
		if (ce.value == value)	return ce.name;
	}
	return "";
 }
 
 public ChoiceList(ItemListener il)    {
 
 	choice = new Choice();
	choice.addItemListener(il);
 
	entries = new Vector();
 }
 
 
}
