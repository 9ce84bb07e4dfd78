/**
 * One slot of Shoals' command queue: a command kind and its point. enqueue overwrites the
 * fields in place.
 */
public class CommandEntry
{
	public int kind, x, y;

	public CommandEntry(int kind, int x, int y)
	{
		this.kind = kind; this.x = x; this.y = y;
	}
}
