/**Data structure containing an array of actors; used to implement the spatial grid */
public class Bucket {

	/** Iterator variable */
	public static int index;
	
	/** Temporary array used while growing */
	public static Ship[] spare;
	
	/** Number of total placeholders in the cell */
	public int capacity = 0;

	/** Number of objects currently in the cell */
	public int count = 0;

	/** Array of pointers to the objects in the cell */
	public Ship[] items;

	/** Place new actor at the end of the array */
	public final void add(Ship actor)
	{
		//Expand the array to hold the new ship, then save it
		if(count >= capacity)
		{
			//Add one entry, then transfer current object pointers
			spare = new Ship[++ capacity];

			// A new bucket has a zero-length array, so the first growth has nothing to copy.
			// Capacity grows by one per full add, and spare is shared by all buckets.
			if(capacity > 1) {
				//Copy over previous entries
				for(index = 0; index < capacity - 1; index++)
				{
					spare[index] = items[index];
				}
			}

			items = spare;
		}

		//All entries fit, simply fill the next free entry
		items[count ++] = actor;

	}

	/** Returns the index of the specified item */
	public final int indexOf(Ship actor)
	{
		//Check each slot
		for(index = 0; index < count; index++)
		{
			//Bail out if actor is found, returning index
			if(items[index] == actor)
			{
				return index;
			}
		}

		// -1 when the actor is not in this cell.
		return -1;
	}

	/** Remove the first occurrence of a particular actor from the list */
	public final void remove(Ship actor)
	{
		//Find the slot where the actor is stored
		if(count > 0)
		{
			// Removal moves the last entry into the gap, so order changes and capacity never
			// shrinks.
			index = 0;
			// The scan stops at the last entry so index stays in range; an absent actor leaves the
			// bucket unchanged.
			while((items[index] != actor) && (index < count - 1))
			{
				//Look for the actor to remove
				index++;
			}

			//If the object was found, remove it
			if(items[index] == actor)
			{
				//Replace the actor with the last entry
				items[index] = items[-- count];
			}
		}
	}

	/** Construct an array to hold the items */
	public Bucket() {
		//Create the list
		items = new Ship[capacity];
	}

}
