public class World {

    /** Number of bits to shift scaled coordinates */
    public static int shiftBits = 8;
	
	/** Minimum distance to consider collision */
	public static int minDist, minDistSq;
	
	/** Random object */
	public static SeededRandom random = new SeededRandom();
	
	/** Collision workspace */
	public static int index, innerIndex, deltaX, deltaY, absDeltaX, absDeltaY, drawIndex, cellDeltaX, cellDeltaY, gridExtent;
	public static int floorLevel = 1000;
	
	/** Cell variables */
	public static int cellX, cellY;
	
	/** Current cell pointer */
	public static Bucket currentCell;
	
	/** Movement workspace */
	public static int newX, newY, distSq;
	
	/** List of all ships */
	public static Ship[] actors, actorsCopy;
    public static Walker[] walkersCopy;
	
	/** List of all walkers */
	public static Walker[] walkers;
	
	/** Target number of ships in the game */
	public static int targetActorCount = 600;
	
	/** Current number of ships in the game */
	public static int actorCount = 0;
	
	/** Target number of walkers in the game */
	public static int targetWalkerCount = 1;
	
	/** Current number of walkers in the game */
	public static int walkerCount = 0;
	
	/** General moving speed of ships */
	public static int actorThrust = 0;
	
	/** General moving speed of walkers */
	public static int walkerDrift = 0;
	
	/** General gravity factor */
	public static int gravity = 0;
	
	/** General walker radius */
	public static int walkerRadius;
	
	/** General actor radius */
	public static int actorRadius;
	
	/** Working pair of ships */
	public static Ship current, other;
	
	/** Initializes the population, according to startup flags */
	public static final void initWorld() {
		// Starts from 10 ships and 1 walker; adjustActorCount and adjustWalkerCount below grow or
		// shrink these to the targets set here.
		actorCount = 10;
		walkerCount = 1;
		if(Shoals.lowQualityStart) {
			targetActorCount = 600;
			targetWalkerCount = 1;
			actorThrust = 0;
			gravity = 0;
			walkerDrift = 0;
			walkerRadius = 30;
			actorRadius = 14;
			Ship.speedLimit = 1200 + 400;
			Ship.friction = 5;
		}
		else {
			targetActorCount = 26;
			targetWalkerCount = 1;
			// 300 pixels in fixed point: 300 << 8 = 76800.
			actorThrust = 300 << 8;
			walkerDrift = 70;
			walkerRadius = 48;
			actorRadius = 20;
			gravity = 10;
			Ship.speedLimit = 2400 + 2400;
			Ship.friction = 40;
		}
		
		Ship.initTables();
		
		actors = new Ship[actorCount];
		for(index = 0; index < actorCount; index++) {
			// Pixel positions are scaled up by shiftBits, so pixel 100 becomes 25600.
			actors[index] = new Ship(random.nextInt(GameCanvas.viewWidth) << shiftBits, random.nextInt(GameCanvas.viewHeight) << shiftBits, random.nextInt());
		}
		
		walkers = new Walker[walkerCount];
		for(index = 0; index < walkerCount; index++) {
			walkers[index] = new Walker(random.nextInt(GameCanvas.viewWidth) << shiftBits, random.nextInt(GameCanvas.viewHeight) << shiftBits, random.nextInt());
		}
		
		// Each adjust call rebuilds the grid only when its count changes. With both settings here
		// the ship count changes, so the grid exists before the first collision pass.
		adjustActorCount();
		adjustWalkerCount();
	}
	
	/** Rebuilds the spatial grid of cells */
	public static final void rebuildGrid() {
		//Find the smallest shift (at least 12) whose cell size exceeds the largest collision extent
		gridExtent = walkerRadius + actorRadius + 4 << shiftBits;
		// The shift binds looser than the sums. Radii 48 and 20 give (48+20+4) << 8 = 18432, and
		// the loop stops at 15 because 1 << 14 = 16384 is smaller. Radii 30 and 14 give 12288 and
		// a shift of 14.
		for(index = 12; gridExtent > 1 << index; index++) { }
		
		//Generate new grid; (x+1)*(y+1) buckets will be allocated
		new SpatialGrid(index);
		// A new grid has empty cells, so every object must be filed again. The -1 cell makes
		// updateCells treat each one as moved, and removeFromCell ignores that out-of-range cell.
		resetCells();
	}
	
	/** Clears the cell affiliation of every ship and walker */
	public static final void resetCells() {
		//Clear individual cell affiliation
		for(index = 0; index < actorCount; index++) {
			actors[index].cellColumn = -1; actors[index].cellRow = -1;
		}
		
		//Clear individual cell affiliation
		for(index = 0; index < walkerCount; index++) {
			walkers[index].cellColumn = -1; walkers[index].cellRow = -1;
		}
	}
	
	/** Updates all behavior */
	public static final void updateAll() {
		//Erase walkers and optionally update them
		if(walkerCount > 0) {
			//Erase walkers at their current positions
			eraseWalkers();
			
            //Optionally update walkers
			if(Shoals.stepping == 0) {
				// While stepping is nonzero, walkers are erased and redrawn without being updated.
				updateWalkers();
			}
		}
		
        //Erase ships and optionally update them
		if(actorCount > 0) {
			//Erase ships at their current positions
			eraseActors();
			
            //Optionally update ships
			if(Shoals.stepping == 0) {
				updateActors();
			}
		}

        //Draw walker images
		if(walkerCount > 0) {
			// Walkers are drawn before ships, so ships paint over them.
			drawWalkers();
		}
		
        //Draw ship images
		if(actorCount > 0) {
			drawActors();
		}
		
		//Move ships and walkers
		moveAll();
        
        //Optionally handle collision physics here
		if(Shoals.collisionsOn && (Shoals.stepping == 0)) {
			// Collision pushes change only velocities, after this frame's drawing, so their effect
			// shows from the next update on.
			collideNeighbors();
		}
	}
	
	/** Draws all graphics */
	public static final void drawAll() {
		//Repeat the updates between erasing and drawing, if requested
		if(Shoals.showIndex != 0) {
			//Erase current ships
			if(actorCount > 0) {
				// In this mode ships and walkers are each erased once, run through several
				// updates, then drawn once, so intermediate positions never appear.
				eraseActors();
			}
			
			//Run the ship updates
			for(int pass = 0; pass <= Shoals.showIndex; pass++) {
                //Optionally update ships
                if(Shoals.stepping == 0) {
					//Update ships
					if(actorCount > 0) {
						updateActors();
					}
					
                    //Move ships and walkers
                    moveAll();
				
                    //Optionally handle collision physics here
					if(Shoals.collisionsOn) {
						collideNeighbors();
					}
				}
			}
			
			//Draw ships at their new positions
			if(actorCount > 0) {
				drawActors();
			}
			
			//Erase current walkers
			if(walkerCount > 0) {
				eraseWalkers();
			}
			
            //Run the walker updates
			for(int pass = 0; pass <= Shoals.showIndex; pass++) {
				if(Shoals.stepping == 0) {
					//Update walkers
					if(walkerCount > 0) {
						updateWalkers();
					}
					
					//Optionally handle collision physics here
					if(Shoals.collisionsOn) {
						collideNeighbors();
					}
				}
			}
			
			//Draw walkers at their new positions
			if(walkerCount > 0) {
				drawWalkers();
			}
			
			return;
		}
		
		//Erase, update and redraw each ship in turn
		if(actorCount > 0) {
			// Each ship is erased, updated and redrawn before the next one, so the color is set
			// again on every pass.
			for(drawIndex = 0; drawIndex < actorCount; drawIndex++) {
				//First pass, fill old shapes with black
				Renderer.g.setColor(Renderer.blackColor);
				actors[drawIndex].erase();
				
                //Optionally update ships immediately
				if(Shoals.stepping == 0) {
					actors[drawIndex].update();
				}
				
				//Second pass, draw current shapes
				Renderer.g.setColor(Renderer.whiteColor);
				actors[drawIndex].draw();
			}
		}
		
		if(walkerCount > 0) {
			for(drawIndex = 0; drawIndex < walkerCount; drawIndex++) {
				//First pass, fill old shapes with black
				Renderer.g.setColor(Renderer.blackColor);
				walkers[drawIndex].erase();
				
				//Optionally update walkers immediately
				if(Shoals.stepping == 0) {
					walkers[drawIndex].update();
				}
				
				//Second pass, draw current shapes
				Renderer.g.setColor(Renderer.whiteColor);
				walkers[drawIndex].draw();
			}
		}
		
        //Optionally update ships
		if(Shoals.stepping == 0) {
			//Move ships and walkers
			moveAll();
            
            //Optionally handle collision physics immediately
			if(Shoals.collisionsOn) {
				collideNeighbors();
			}
		}
	}

	/** Compares every current ship to every other ship in the list */
	public static final void collideAll() {
		// Objects are numbered with ships first and walkers after. Taking inner > outer visits
		// each unordered pair once: 3 ships and 1 walker give 6 pairs. With fewer than two objects
		// no pass runs.
		for(index = 0; index < actorCount + walkerCount - 1; index++) {
			// selectCurrent reads the static index set by this loop.
			selectCurrent();
			
			//Compare against each other live ship
			for(innerIndex = index + 1; innerIndex < actorCount + walkerCount; innerIndex++) {
                //Set the other pointer
				if(innerIndex < actorCount) {
                    other = actors[innerIndex];
                }
                else {
                    other = walkers[innerIndex - actorCount];
                }
				
                //Handle the collision physics
				collidePair();
			}
		}
	}

	/** Compares against ships in current and neighboring cells */
	public static final void collideNeighbors() {
		// updateCells must run first so that each object's stored cell matches its position.
		if(!Shoals.quadratic) {
			//Repair grid
			updateCells();
			
			// Each cell is compared with itself and four neighbours: the three to the left and the
			// one above. The other four offsets are covered when the neighbouring cell is the
			// current one, so each pair of adjacent cells is visited once. This relies on
			// rebuildGrid making cells at least as wide as the collision extent.
			for(index = 0; index < actorCount + walkerCount; index++) {
				//Select the current ship
				selectCurrent();
                
                //Set current cell coordinates
				cellX = current.cellColumn; cellY = current.cellRow;
                
                //Set data for current ship's current cell
				currentCell = SpatialGrid.cells[cellX][cellY];

                //Compare against the ships after the current one in its own cell
				deltaX = currentCell.indexOf(current) + 1;
				// Only entries after the current one in its own cell are compared, so each
				// same-cell pair is handled once.
				if(deltaX < currentCell.count) {
					for(innerIndex = deltaX; innerIndex < currentCell.count; innerIndex++) {
                        //Set other pointer
                        other = currentCell.items[innerIndex];
						
                        //Handle collision physics
						collidePair();
					}
				}

                //Compare against ships in other cells
				if(cellX > 0) {
                    //Set data for neighbor cell
					currentCell = SpatialGrid.cells[cellX - 1][cellY];
					
                    //Compare against every ship in the cell
					for(innerIndex = 0; innerIndex < currentCell.count; innerIndex++) {
                        //Set other pointer
                        other = currentCell.items[innerIndex];
						
                        //Handle collisions
						collidePair();
					}
					
                    //Cell above
					if(cellY > 0) {
                        //Set data for neighbor cell
						currentCell = SpatialGrid.cells[cellX - 1][cellY - 1];
						
                        //Compare against every ship in the cell
						for(innerIndex = 0; innerIndex < currentCell.count; innerIndex++) {
                            //Set other pointer
                            other = currentCell.items[innerIndex];
							
                            //Handle collisions
							collidePair();
						}
					}
					
                    //Cell below
					if(cellY < SpatialGrid.rows - 1) {
                        //Set data for neighbor cell
						currentCell = SpatialGrid.cells[cellX - 1][cellY + 1];
						
                        //Compare against every ship in the cell
						for(innerIndex = 0; innerIndex < currentCell.count; innerIndex++) {
                            //Set other pointer
                            other = currentCell.items[innerIndex];
							
                            //Handle collisions
							collidePair();
						}
					}
				}
				
                //Cell above
				if(cellY > 0) {
                    //Set data for neighbor cell
					currentCell = SpatialGrid.cells[cellX][cellY - 1];
					
                    //Compare against every ship in the cell
					for(innerIndex = 0; innerIndex < currentCell.count; innerIndex++) {
                        //Set other pointer
                        other = currentCell.items[innerIndex];
						
                        //Handle collisions
						collidePair();
					}
				}
			}
		}
		else {
			// Checks all pairs, so the cost grows with the square of the object count.
			collideAll();
		}
	}
	
	/** Sets current pointer to an actor or walker */
	public static final void selectCurrent() {
		// Indexes 0 to actorCount - 1 are ships and the rest are walkers; index must stay below
		// actorCount + walkerCount.
		if(index < actorCount) {
			current = actors[index];
		}
		else {
			current = walkers[index - actorCount];
		}
	}

	/** Makes sure each actor and walker is in proper cell */
	public static final void updateCells() {
		for(index = 0; index < actorCount + walkerCount; index++) {
			selectCurrent();
			
			// With cellShift 15, pixel 300 (76800) lands in cell 2. Positions must stay within the
			// view because addToCell does no bounds check.
			cellX = current.posX >>> SpatialGrid.cellShift;
			cellY = current.posY >>> SpatialGrid.cellShift;

			//Transfer if the ship has moved to a different cell
			if((current.cellColumn != cellX) || (current.cellRow != cellY)) {
				// Add comes before remove. The first filing after resetCells removes from cell -1,
				// which removeFromCell ignores.
				SpatialGrid.addToCell(cellX, cellY, current);
				SpatialGrid.removeFromCell(current.cellColumn, current.cellRow, current);
				current.cellColumn = cellX;
				current.cellRow = cellY;
			}
		}
	}
	
	/** Moves all ships */
	public static final void moveAll() {
		//Update ship velocities
		if(actorCount > 0) {
			for(index = 0; index < actorCount; index++) {
				current = actors[index];
				
				//Steer ships toward the first walker
				if(!Shoals.lowQualityStart && (walkerCount > 0)) {
					//Find deltas to the first walker; deltaY holds the x difference, absDeltaX the y difference
					deltaY = current.posX - walkers[0].posX; absDeltaX = current.posY - walkers[0].posY;
					
					//Ship is left of and above the walker
					if(deltaY < 0 && absDeltaX < 0) {
						deltaX = random.nextInt();
						// When both deltas are negative, deltaY < absDeltaX means the x gap is the
						// larger one, and that picks the base.
						if(deltaY < absDeltaX) {
							// (r & 3) + (r >>> 31) adds 0 to 4 to the base; r = 0x80000002 gives 2
							// + 1 = 3. The eight bases step by 4 from 0 to 28.
							current.desiredHeading = (deltaX & 3) + (deltaX >>> 31) + Ship.headingBias;
						}
						else {
							current.desiredHeading = 4 + (deltaX & 3) + (deltaX >>> 31) + Ship.headingBias;
						}
					}
					//Ship is left of and below the walker
					else if(deltaY < 0 && absDeltaX >= 0) {
						deltaX = random.nextInt();
						if(-deltaY < absDeltaX) {
							current.desiredHeading = 24 + (deltaX & 3) + (deltaX >>> 31) + Ship.headingBias;
						}
						else {
							current.desiredHeading = 28 + (deltaX & 3) + (deltaX >>> 31) + Ship.headingBias;
						}
					}
					//Ship is right of and above the walker
					else if(deltaY >= 0 && absDeltaX < 0) {
						deltaX = random.nextInt();
						if(deltaY < -absDeltaX) {
							current.desiredHeading = 8 + (deltaX & 3) + (deltaX >>> 31) + Ship.headingBias;
						}
						else {
							current.desiredHeading = 12 + (deltaX & 3) + (deltaX >>> 31) + Ship.headingBias;
						}
					}
					//Ship is right of and below the walker
					else if(deltaY > 0 && absDeltaX >= 0) {
						deltaX = random.nextInt();
						if(deltaY > absDeltaX) {
							current.desiredHeading = 16 + (deltaX & 3) + (deltaX >>> 31) + Ship.headingBias;
						}
						else {
							current.desiredHeading = 20 + (deltaX & 3) + (deltaX >>> 31) + Ship.headingBias;
						}
					}
					
					//Accelerate towards desired speed and heading
					current.applyThrust(actorThrust);
				}
				
				//Apply gravity
				current.velY += gravity;
			}
		}
		
		//Update walker velocities
		if(!Shoals.lowQualityStart && (walkerCount > 0)) {
			for(innerIndex = 0; innerIndex < walkerCount; innerIndex++) {
				//Accelerate walkers towards the mouse
				if(walkers[innerIndex].posX < GameCanvas.mouseX) {
					walkers[innerIndex].velX += walkerDrift;
				}
				else if(walkers[innerIndex].posX > GameCanvas.mouseX) {
					walkers[innerIndex].velX -= walkerDrift;
				}
				if(walkers[innerIndex].posY < GameCanvas.mouseY) {
					walkers[innerIndex].velY += walkerDrift;
				}
				else if(walkers[innerIndex].posY > GameCanvas.mouseY) {
					walkers[innerIndex].velY -= walkerDrift;
				}
				
				//Apply gravity
				walkers[innerIndex].velY += gravity;
			}
			
		}
	}

    /** Handles collision physics for the current pair - moves two objects away from each other if they interpenetrate */
	public static final void collidePair() {
        // Both tests below use strict bounds, so objects exactly minDist apart on an axis do not
        // collide.
        minDist = current.radiusFixed + other.radiusFixed;

        deltaX = current.posX - other.posX;
        absDeltaX = deltaX < 0 ? -deltaX : deltaX;
        // Per-axis rejection comes before any multiplication.
        if(absDeltaX < minDist) {
            deltaY = current.posY - other.posY;
            absDeltaY = deltaY < 0 ? -deltaY : deltaY;
            if(absDeltaY < minDist) {
                // Squares are taken in whole pixels to keep them small: a 100-pixel gap squares to
                // 10000, not 655360000. Gaps under one pixel truncate to 0.
                cellDeltaX = absDeltaX >> shiftBits;
                cellDeltaY = absDeltaY >> shiftBits;
                distSq = cellDeltaX * cellDeltaX + cellDeltaY * cellDeltaY;
                // A minDist of 17408 gives 68, squared 4624.
                minDistSq = minDist >> shiftBits;
                minDistSq *= minDistSq;
                
                if(distSq < minDistSq) {
                    distSq = (int)Math.sqrt(distSq);
                    // Objects within a pixel of each other give 0; clamping to 1 avoids a divide
                    // by zero.
                    if(distSq < 1) {distSq = 1;}
                    
                    // A fixed-point delta divided by a pixel distance gives a direction of length
                    // about 256. A 10-pixel gap straight along x gives newX 256, and 256 << 3 =
                    // 2048 is added to the velocity.
                    newX = deltaX / distSq;
                    newY = deltaY / distSq;
                    
                    // The changes are equal and opposite, so the pair's summed velocity is
                    // unchanged; the push does not depend on how deep the overlap is.
                    current.velX += newX << 3;
                    current.velY += newY << 3;
                    other.velX -= newX << 3;
                    other.velY -= newY << 3;
                }
            }
        }
	}
	
	/** Return the first object near the given coordinates */
	public static final Ship findActorAt(int x, int y) {
		// Returns the first object in index order whose own radius covers the point, not the
		// nearest, or null if none does. Overwrites current and the workspace fields.
		for(index = 0; index < actorCount + walkerCount; index++) {
			selectCurrent();
			
            //Same distance test as in collidePair
            minDist = current.radiusFixed;

            deltaX = current.posX - x;
            absDeltaX = deltaX < 0 ? -deltaX : deltaX;
            if(absDeltaX < minDist) {
                deltaY = current.posY - y;
                absDeltaY = deltaY < 0 ? -deltaY : deltaY;
                if(absDeltaY < minDist) {
                    cellDeltaX = absDeltaX >> shiftBits;
                    cellDeltaY = absDeltaY >> shiftBits;
                    distSq = cellDeltaX * cellDeltaX + cellDeltaY * cellDeltaY;
                    minDistSq = minDist >> shiftBits;
                    minDistSq *= minDistSq;

                    if(distSq < minDistSq) {
                        return current;
                    }
                }
            }
		}
		
		return null;
	}

	/** Return the first object near the given coordinates */
	public static final Ship findNear(int x, int y) {
		if(Shoals.quadratic) {
			return findActorAt(x, y);
		}
		else {
			// Clamp into the grid so the cell lookups below stay in range.
			cellX = x >>> SpatialGrid.cellShift;
			cellY = y >>> SpatialGrid.cellShift;

			if(cellX < 0) { cellX = 0; }
			if(cellX >= SpatialGrid.columns) { cellX = SpatialGrid.columns - 1; }
			if(cellY < 0) { cellY = 0; }
			if(cellY >= SpatialGrid.rows) { cellY = SpatialGrid.rows- 1; }
			
			//Compare against ships in current cell
			currentCell = SpatialGrid.cells[cellX][cellY];
			// Searches the point's cell, then the left column, the right column, above and below,
			// and returns the first hit, not the closest.
			current = findInCell(x, y); if(current != null) { return current; }
				
			//Compare against ships in other cells
			if(cellX > 0) {
				//Set data for neighbor cell
				currentCell = SpatialGrid.cells[cellX - 1][cellY];
				current = findInCell(x, y); if(current != null) { return current; }
					
				//Cell above
				if(cellY > 0) {
					//Set data for neighbor cell
					currentCell = SpatialGrid.cells[cellX - 1][cellY - 1];
					current = findInCell(x, y); if(current != null) { return current; }
				}
				
				//Cell below
				if(cellY < SpatialGrid.rows - 1) {
					//Set data for neighbor cell
					currentCell = SpatialGrid.cells[cellX - 1][cellY + 1];
					current = findInCell(x, y); if(current != null) { return current; }
				}
			}
				
			//Compare against ships in other cells
			if(cellX < SpatialGrid.columns - 1) {
				//Set data for neighbor cell
				currentCell = SpatialGrid.cells[cellX + 1][cellY];
				current = findInCell(x, y); if(current != null) { return current; }
					
				//Cell above
				if(cellY > 0) {
					//Set data for neighbor cell
					currentCell = SpatialGrid.cells[cellX + 1][cellY - 1];
					current = findInCell(x, y); if(current != null) { return current; }
				}
				
				//Cell below
				if(cellY < SpatialGrid.rows - 1) {
					//Set data for neighbor cell
					currentCell = SpatialGrid.cells[cellX + 1][cellY + 1];
					current = findInCell(x, y); if(current != null) { return current; }
				}
			}
			
			//Compare against ships in other cells
			if(cellY > 0) {
				//Set data for neighbor cell
				currentCell = SpatialGrid.cells[cellX][cellY - 1];
				current = findInCell(x, y); if(current != null) { return current; }
			}
			//Compare against ships in other cells
			if(cellY < SpatialGrid.rows - 1) {
				//Set data for neighbor cell
				currentCell = SpatialGrid.cells[cellX][cellY + 1];
				current = findInCell(x, y); if(current != null) { return current; }
			}
		}
		
		return null;
	}

	/** Returns the first ship in the current cell that covers the given coordinates */
	public static Ship findInCell(int x, int y) {
		//Check every ship in the cell
		for(index = 0; index < currentCell.count; index++) {
			//Set current pointer
			current = currentCell.items[index];

			//Same distance test as in collidePair
			minDist = current.radiusFixed;

			// currentCell must be set by the caller. This also overwrites the static index and
			// current.
			deltaX = current.posX - x;
			absDeltaX = deltaX < 0 ? -deltaX : deltaX;
			if(absDeltaX < minDist) {
				deltaY = current.posY - y;
				absDeltaY = deltaY < 0 ? -deltaY : deltaY;
				if(absDeltaY < minDist) {
					cellDeltaX = absDeltaX >> shiftBits;
					cellDeltaY = absDeltaY >> shiftBits;
					distSq = cellDeltaX * cellDeltaX + cellDeltaY * cellDeltaY;
					minDistSq = minDist >> shiftBits;
					minDistSq *= minDistSq;

					if(distSq < minDistSq) {
						return current;
					}
				}
			}
		}
		
		return null;
	}
	
	/** Renders the live ships */
	public static final void drawActors() {
		Renderer.g.setColor(Renderer.whiteColor);
		//Draw every live ship
		for(drawIndex = 0; drawIndex < actorCount; drawIndex++)
		{
			actors[drawIndex].draw();
		}
	}
	
	/** Erases the bases of every current ship */
	public static final void eraseActors() {
		Renderer.g.setColor(Renderer.blackColor);
		//Erase the main coordinates of every live ship
		for(drawIndex = 0; drawIndex < actorCount; drawIndex++)
		{
			//Fill old shapes with black
			actors[drawIndex].erase();
		}
	}

	/** Updates every ship */
	public static final void updateActors() {
		Renderer.g.setColor(Renderer.blackColor);
		//Update every live ship
		for(drawIndex = 0; drawIndex < actorCount; drawIndex++) {
            actors[drawIndex].update();
		}
	}

	/** Renders the live walkers */
	public static final void drawWalkers() {
		Renderer.g.setColor(Renderer.whiteColor);
		
		for(drawIndex = 0; drawIndex < walkerCount; drawIndex++) {
			walkers[drawIndex].draw();
		}
	}

	/** Updates every walker */
	public static final void updateWalkers() {
		Renderer.g.setColor(Renderer.whiteColor);
		
		for(drawIndex = 0; drawIndex < walkerCount; drawIndex++) {
			walkers[drawIndex].update();
		}
	}

	/** Erases the main coordinates of every current walker */
	public static final void eraseWalkers() {
        Renderer.g.setColor(Renderer.blackColor);
		
		//Erase the main coordinates of every live walker
		for(drawIndex = 0; drawIndex < walkerCount; drawIndex++) {
			walkers[drawIndex].erase();
		}
	}

    /** Changes ship radius to new value and clears the cached ship images */
    public static void setActorRadius(int radius) {
        actorRadius = radius;

        for(index = 0; index < actorCount; index++) {
            actors[index].setSize(radius);
        }

        // Clearing the cached frames makes ships render again at the new size. The grid keeps the
        // cell size rebuildGrid derived from the previous radii until it runs again.
        for(index = 0; index < Ship.tableSize; index++) {
            Ship.frames[index] = null;
        }
    }

    /** Changes walker radius to new value and clears the cached walker image */
    public static void setWalkerRadius(int radius) {
        walkerRadius = radius;

        for(drawIndex = 0; drawIndex < walkerCount; drawIndex++) {
            walkers[drawIndex].setSize(radius);
        }

        // Clearing Ship.walkerImage makes the next drawCachedImage render at the new size.
        Ship.walkerImage = null;
    }

	/** Adjusts ship count to equal target */
	public static final void adjustActorCount() {
		if(targetActorCount != actorCount) {
			// Grows one ship at a time, and each addActor copies the whole array.
			while(targetActorCount > actorCount) {
				addActor();
			}
			// Shrinking only lowers the count. Dropped entries stay in the array past the count,
			// and the grid rebuild below leaves them out of the cells.
			while(targetActorCount < actorCount) {
				actorCount --;
			}
			
            //Rebuild the grid to match the new ship count
			rebuildGrid();
		}
	}

	/** Adjusts walker count to equal target */
	public static final void adjustWalkerCount() {
		if(targetWalkerCount != walkerCount) {
			while(targetWalkerCount > walkerCount) {
				addWalker();
			}
			while(targetWalkerCount < walkerCount) {
				walkerCount --;
			}
			
            //Rebuild the grid to include the new walker
			rebuildGrid();
		}
	}

	/** Adds a ship to the array */
	public static final void addActor() {
		actorCount ++;

		actorsCopy = new Ship[actorCount];

		//If this is not the first ship, copy all previous ships
		for(index = 0; index < actorCount - 1; index++) {
			actorsCopy[index] = actors[index];
		}

		//Pick a random already-live actor to parent the new actor; pick a position relatively near that actor
		if(actorCount > 1) {
			index = random.nextInt(actorCount - 1);
			newX = actors[index].posX + random.nextInt(256);
			newY = actors[index].posY + random.nextInt(256);
		}
		//If primordial, spawn a new ship in a random location on screen
		else {
			newX = random.nextInt(GameCanvas.viewWidth) << shiftBits;
			newY = random.nextInt(GameCanvas.viewHeight) << shiftBits;
		}

		//Add a new actor
		actorsCopy[actorCount - 1] = new Ship(newX, newY, random.nextInt());
		// The old array stays in actors until here, so the parent lookup above reads it.
		actors = actorsCopy;
	}

	/** Adds a walker to the array */
	public static final void addWalker() {
		walkerCount ++;

		walkersCopy = new Walker[walkerCount];

		//If this is not the first walker, copy all previous walkers
		for(index = 0; index < walkerCount - 1; index++) {
			walkersCopy[index] = walkers[index];
		}

		//Pick a random already-live walker to parent the new walker; pick a position relatively near that walker
		if(walkerCount > 1) {
			index = random.nextInt(walkerCount - 1);
			newX = walkers[index].posX + random.nextInt(256);
			newY = walkers[index].posY + random.nextInt(256);
		}
		//If primordial, spawn a new walker in a random location on screen
		else {
			newX = random.nextInt(GameCanvas.viewWidth) << shiftBits;
			newY = random.nextInt(GameCanvas.viewHeight) << shiftBits;
		}

		//Add a new walker
		walkersCopy[walkerCount - 1] = new Walker(newX, newY, random.nextInt());
		walkers = walkersCopy;
	}
	
	/** Removes all instances of an object from the arrays */
	public static final void removeObject(Ship object) {
		// The object leaves its grid cell, so it no longer collides or is found there.
		SpatialGrid.removeFromCell(object.cellColumn, object.cellRow, object);

		//Search the actor array for an object reference, and remove 
		for(index = 0; index < actorCount; index++) {
			// removeActorAt moves the last entry into this slot, so array order is not kept.
			if(actors[index] == object) {
				removeActorAt(index);
			}
		}
		
		//Search the walker array for an object reference, and remove 
		for(index = 0; index < walkerCount; index++) {
			if(walkers[index] == object) {
				removeWalkerAt(index);
			}
		}
	}
	
	/** Removes an ship at a given index from the ship array */
	public static final void removeActorAt(int slot) {
		// Erases in black before the slot is overwritten; the dropped reference stays in the array
		// past the new actorCount.
		Renderer.g.setColor(Renderer.blackColor);

		//Erase the main coordinates of the dying ship
		actors[slot].erase();

		//Finally, replace the dying ship:
		actors[slot] = actors[-- actorCount];
	}

	/** Removes a walker at a given index from the walker array */
	public static final void removeWalkerAt(int slot) {
		Renderer.g.setColor(Renderer.blackColor);

		//Erase the main coordinates of the dying walker
		walkers[slot].erase();

		//Finally, replace the dying walker:
		walkers[slot] = walkers[-- walkerCount];
	}
}
