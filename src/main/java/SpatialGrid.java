public class SpatialGrid {
	
	/** Number of columns on the grid */
	public static int columns = 10;
	
	/** Number of rows on the grid */
	public static int rows = 8;
	
	/** Number of bits to shift apparent column and row to get actual cell index */
	public static int cellShift;
	
	/** This list holds the cells of the grid */
	public static Bucket[][] cells;

	/** Iterators */
	public static int index, innerIndex;
	
	/** Initializes the cells */
	public static final void initCells() {
		//Create space for the list of cells
		cells = new Bucket[columns][rows];
		
		//Initialize each column
		for(index = 0; index < columns; index++) {
			//Initialize each row in the column
			for(innerIndex = 0; innerIndex < rows; innerIndex++) {
				//Create a new list of objects for each cell
				cells[index][innerIndex] = new Bucket();
			}
		}
	}
	
	/** Adds a pointer to the given ship to the cell having the specified coordinates */
	public static final void addToCell(int x, int y, Ship object) {
		// x and y must be inside the grid; unlike removeFromCell, nothing is checked here.
		cells[x][y].add(object);
	}
	
	/** Removes a pointer to the given ship from the cell having the specified coordinates, if present */
	public static final int removeFromCell(int x, int y, Ship object) {
		// Out-of-range cells, including the -1 set by resetCells, are ignored; the result is
		// always 0.
		if(x >= columns) {return 0;}
		if(y >= rows) {return 0;}
		if(x < 0) {return 0;}
		if(y < 0) {return 0;}

		cells[x][y].remove(object);
		return 0;
	}
	
	/** Allows printing to the console */
	public static final void log(String message) {
		System.out.println(message);
	}
	
	/** Constructor for initial grid */
	public SpatialGrid() {
		super();
	}

	/** Constructor for newly-sized grid */
	public SpatialGrid(int newShift) {
		super();

		// The fields are static, so constructing a grid replaces the one every caller sees.
		cellShift = newShift;
		// The + 1 covers a partial last cell: width 800 with shift 15 gives 204800 >> 15 = 6, so 7
		// columns.
		columns = (GameCanvas.viewWidth << 8 >> cellShift) + 1;
		rows = (GameCanvas.viewHeight << 8 >> cellShift) + 1;
		
		log("Resized... new grid - X: " + columns + " Y:" + rows);
		
		//Init the new grid
		initCells();
	}
}
