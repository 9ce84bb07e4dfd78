/**
 * One entry of a ChoiceList: the value a name stands for.
 */
public class ChoiceEntry
{
 public int value;
 public String name;

 public ChoiceEntry(int value, String name)    {
	this.value = value;
	this.name = name;
 }
}
