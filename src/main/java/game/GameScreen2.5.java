/*
 * Runs the card-table screen through three phases: dealing (updateDrawCount with drawSeatCards),
 * bidding (handleMenuKey, resolveDiscard, drawHand) and play (handleGameKey, trySubmitHand,
 * runAiTurn, advanceTurn). Turns are paced by the step counter hitCount. At step 0 the human seat
 * reads keys or an AI seat acts, at step 1 the turn is resolved, and after that the counter climbs
 * and wraps back to 0, which leaves a pause between turns. All phases share currentPlayer, which
 * rotates over playerCount() seats, and the per-seat arrays in gameData: animSeq holds bids,
 * tileRow holds tile counts and tileData holds the human hand.
 */
package game;

import com.dralatec.pub.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameScreen2
{
	public static int roundCount = 1;
	public static int gameCount = 1;
	public static String[] labels = new String [7];
	/**
	 * Four-entry coordinate tables, one entry per seat index 0 to 3. The drawing methods copy them
	 * into local arrays and swap entries 2 and 3 when GameMenu.difficulty is 2.
	 */
	private static final int [] boundsWide = new int[]{160, 120, 200, 160};
	private static final int [] anchorsSmall = new int[]{120, 95, 145, 120};
	private static final int [] anchorsLarge = new int[]{160, 80, 240, 160};
	private static final int [] anchorsMedium = new int[]{120, 70, 170, 120};
	private static final int [] anchorsWide = new int[]{160, 48, 272, 160};
	private static final int [] seatBoundsNarrow = new int[]{120, 50, 190, 120};
	private static final int [] seatRect6 = new int[]{160, 130, 130, 126};
	private static final int [] rectPrompt = new int[]{250, 215, 215, 205};
	public static int modeNone = 0, modeSingle = 1, modeDouble = 2;
	
	private final String [] characterNames = new String []{"淑芬", "赵大妈", "赵大叔", "大黄", "彪哥", "老马", "小如花", "大民"};
	private final String [] deckNames = new String []{"一副牌", "二副牌"};
	
	private ImageTile menuScreen, secondaryImages;
	private Sprite2 gameData;
	private GameMenu game;
	/**
	 * animFrame2 alternates between 0 and 1 in drawSeatCards and also counts waiting calls in
	 * resolveDiscard. blinkValue receives the winning bidder's seat, and drawSideTiles compares
	 * pendingAction with 38.
	 */
	private int animTick = 0, animFrame2 = 0, pendingAction, blinkValue = -1;
	private boolean animating = false;
	private boolean finished = false;
	protected int lastAction = -1;
	/**
	 * hitCount is the turn step counter, scoreC is the selected bid option, cursor indexes
	 * gameData.tileData, and pendingSlot is a code derived from the played hand type (-1 when
	 * none).
	 */
	private int currentPlayer = 0, hitCount = 0, scoreC = 0, cursor = 0, pendingSlot = -1, menuIndex = 0;
	private boolean cardPlayed = false;
	public static int [] scores;
	/**
	 * animFrames, seatTotals and handTypes are indexed by seat. The three animState values belong
	 * to the non-human seats and are written through setSlotValue.
	 */
	private int animFrames[], seatTotals[], handTypes[], animStateFirst = 1, animStateSecond = 1, animStateThird = 1;
	
	/**
	 * Handles one step of bidding. The loop finds the highest bid a among AI seats, and the
	 * options left are 4 - a, so scoreC cycles in 0..b-1. For example, if the highest AI bid is 1,
	 * then b is 3, and moving left from option 0 wraps to option 2.
	 */
	private void handleMenuKey(int param_key)
	{
		int a = 0;
		for (int player = 1; player < playerCount(); player++)
		{
			if (gameData.animSeq[player] > a)
				a = gameData.animSeq[player];
		}
		int b = 4 - a;
		// At step 0 only the human seat waits for keys; an AI seat bids through gameData.chooseBid
		// and then hands over to resolveDiscard.
		if (hitCount == 0)
		{
			if (currentPlayer == 0)
			{
				switch (param_key)
				{
					case -3:
					case 52:
						GameCanvas.playOnce (GameMenu.soundMove);
						scoreC--;
						if(scoreC<0)
						{	
							scoreC = b-1;
						}
						break;
					case -4:
					case 54:
						GameCanvas.playOnce (GameMenu.soundMove);
						scoreC++;
						if(scoreC >= b)
						{	
							scoreC = 0;
						}
						break;
					case -6:
					case -5:
					case 53:
						GameCanvas.playOnce (GameMenu.soundSelect); 	
						// Option 0 records a bid of 0. Option k bids the highest AI bid plus k, so
						// with a highest AI bid of 1 and scoreC 2 the bid is 3.
						if(scoreC == 0)
							gameData.animSeq[0] = 0;
						else
						{
							int b1 =0;
							for (int player = 1; player < playerCount(); player++)
							{
								if (gameData.animSeq[player] > b1)
									b1 = gameData.animSeq[player];
							}
							gameData.animSeq[0] = b1+scoreC;
						}
						resolveDiscard();
						break;
					// This key always records a bid of 0, whatever option is selected.
					case -7:
					{
						GameCanvas.playOnce (GameMenu.soundSelect);
						gameData.animSeq[0] = 0;
						resolveDiscard();
						break;
					}
					case 42:
						if (GameMenu.gameMode == 2)
						{
							setState(38, true, false);
						}
						break;
				}
				// Returning here leaves hitCount at 0, so the human seat keeps waiting for a
				// confirming key.
				return;
			}
			else
			{
				gameData.chooseBid(currentPlayer);
				resolveDiscard();
				return;
			}
		}
		else if (hitCount == 1)
		{
			// At step 1 the turn moves on through nextStep(1). If that left hitCount at 0, the
			// counter is not advanced.
			nextStep(1);
			if(hitCount == 0)
				return ;
		}
		// Every other step counts up to 10 and wraps to 0, so several calls pass before the next
		// seat acts.
		hitCount++;
		if (hitCount >= 10)
		{
			hitCount = 0;
		}
	}
	
	/**
	 * Handles one step of play, in the same hitCount scheme as bidding but wrapping at 9. The
	 * human seat edits its selection in gameData.tileData with the keys. An AI seat is prepared at
	 * step 0 and resolved by runAiTurn at step 1.
	 */
	private void handleGameKey(int param_key)
	{
		if (hitCount == 0)
		{
			
			if (currentPlayer == 0)
			{
				// Any key other than 268435455 clears the message on screen. The life value and
				// frameTable[0] are reset before every key is handled.
				if(param_key != 268435455)
					game.hideMessage(); 
				gameData.setLife(0);
				gameData.frameTable[0] = -1;
				switch (param_key)
				{
				
					// The two soft keys swap roles with orientation. In landscape -7 opens state 8
					// and -6 asks for a hint; in portrait it is the reverse.
					case -7:
						if (GameMenu.isLandscape())
							setState(8, true, false);
						else
							trySubmitHand(false);
						break;
					case -6:
						if (GameMenu.isLandscape())
							trySubmitHand(false);
						else
							setState(8, true, false);
						break;
						
					case -5:
					case 53:
					{
						// After turn(), isBlocked(0) decides whether the selection is played. If
						// isAlive() is false, the "不能出此牌！" message blocks the play. Otherwise
						// negative entries are zeroed, hitCount moves to the resolve step and
						// offsets[0] is counted up.
						gameData.turn();
						if (gameData.isBlocked(0))
						{
							if(!gameData.isAlive())
							{
								game.showMessage("不能出此牌！", 10);
								gameData.setLife(0);
								break;
							}
							for (int i=0; i<gameData.width+gameData.height; i++)
							{
							  if (gameData.tileData[i] < 0) 
							      gameData.tileData[i]=0;
							}
							gameData.stop();
								hitCount++;
								gameData.setCount(0);
								gameData.offsets[0]++;
								break;
						}
						// When nothing is played, a pass (state 14) is allowed unless difficulty
						// is 1, or difficulty is 2 with seat 3 not blocked. Even then, seat 1 or 2
						// being blocked also allows the pass. In every other case "不能过牌！" is
						// shown, and the return skips setting animating.
						if (!(GameMenu.difficulty == 1 || (GameMenu.difficulty == 2 && !gameData.isBlocked(3))) || gameData.isBlocked(1) || gameData.isBlocked(2))
						{
							animFrames[0] = 0;
							gameData.frameTable[0] = -1;
							setState(14, true, false);
							break;
						}
						game.showMessage("不能过牌！", 10);
						gameData.setLife(0);
						gameData.frameTable[0] = -1;
						return;
					}
					case -4:
					case 54:
						cursor = cursor + 1;
						break;
					
					case -3:
					case 52:
						cursor = cursor - 1;
						break;
						
					case 49:
					case 51:
						
						// Hands longer than 20 tiles are laid out in rows of 20. b is the index of
						// the last row by ceiling division: 45 tiles gives 45/20 + 1 - 1 = 2. a is
						// the row holding the cursor.
						if(gameData.tileRow[0]>20)
						{
							int a = cursor/20;
							int b = gameData.tileRow[0]/20 + ((gameData.tileRow[0]%20==0)?0:1) - 1;
							// From the second-to-last row, the shorter last row of c tiles is
							// treated as centred. d is how far the cursor sits left of the full
							// row's column 10. With 45 tiles and cursor 30, c is 5 and d is 0, so
							// the cursor lands on 40 + 2 = 42. Results are clamped to the last
							// row's first or last tile.
							if(a == b-1)
							{
								int c = gameData.tileRow[0] - b*20;
								int d = 20 * (b-1) + 10 - cursor;
								if((c/2-d)<0)
								{
									cursor = gameData.tileRow[0] - c;
								}
								else if((c/2-d)>c)
								{
									cursor = gameData.tileRow[0]-1;
								}
								else
								{
									cursor = b*20 + c/2 - d;
									if(cursor == 33)
										cursor -= 1;
								}
									
							}
							else if(a == b)
							{
								int c = gameData.tileRow[0] - b*20;
								cursor = 10 - (b*20 +c/2 - cursor);
							}
							else
							{
								// Any other row moves straight down one full row.
								cursor = cursor + 20;
							}
							System.out.println("curIndex ="+cursor);
						}	
						
						break;
				
					case -1:
					case 50:
						// These two keys convert an entry between its non-negative and negative
						// forms through setCount and setState. This code treats negative entries
						// as the marked tiles, and cardPlayed records that a tile was marked.
						if (gameData.tileData[cursor] >= 0)
						{
							cardPlayed = true;
							gameData.tileData[cursor] = gameData.setCount(gameData.tileData[cursor]);
						}
						break;
					case -2:
					case 56:
						if (gameData.tileData[cursor] < 0)
						{
							gameData.tileData[cursor] = gameData.setState(gameData.tileData[cursor]);
						}
						break;
					case 42:
						if (GameMenu.gameMode == 2)
							setState(38, true, false);
						break;
					default:
						break;
				}
				animating = true;
				return;
			}
			else
			{
				// An AI seat only resets its animation and tile state at step 0; its actual play
				// happens in runAiTurn on the next step.
				animFrames[currentPlayer] = 0;
				animating = false;
				animTick = 0;
				gameData.setTile((byte) currentPlayer, 1);
				hitCount++;
				return;
			}
		}
		else if (hitCount == 1)
		{
			runAiTurn();
			if(hitCount == 0)
				return ;
		}
		hitCount++;
		if (hitCount >= 9)
		{
			hitCount = 0;
		}
	}
	
	/**
	 * When any of the first width+height entries is marked (negative), every negative entry in the
	 * whole array is restored and nothing else happens. Only an unmarked hand gets a hint. While
	 * gameData is not finished it shows the "建议按5过牌！" message. Once finished it calls landOnGround
	 * and moves the cursor with syncCursor. With hints off it shows the "提示未开启！" message.
	 */
	private void trySubmitHand(boolean showMessage)
	{
		int i;
		for (i=0; i<gameData.width+gameData.height; i++)
		{
		  if (gameData.tileData[i] < 0) 
		      break;
		}
		if(i<gameData.width+gameData.height)
		{
			for (i=0; i<gameData.tileData.length; i++)
			{
				if (gameData.tileData[i] < 0)
					gameData.tileData[i] = gameData.setState(gameData.tileData[i]);
			}
			return;
		}
        if(GameMenu.hintsEnabled)
        {
        	if(!gameData.isFinished())
        	{
        		 game.showMessage("建议按5过牌！", 10);
        	}
        	else
        	{
        		gameData.landOnGround();
        		syncCursor();
        	}
        }	
        else   {
        	game.showMessage("提示未开启！", 10);
        }
		
	}
	
	/**
	 * Resolves the current seat's turn. An AI seat first gets a random animation value, then
	 * seatTotals copies each AI seat's tile count, with seats 2 and 3 swapped in difficulty 2 to
	 * match the drawing layout. If the seat played, the packed hand type picks a sound and a
	 * pendingSlot, then possibly random animation values. A non-negative pendingSlot sends the
	 * game to state 15; otherwise advanceTurn runs.
	 */
	private void runAiTurn()
	{
		handTypes[currentPlayer] = 0;
		if (currentPlayer != 0)
		{
			gameData.setTile((byte) currentPlayer, 2);
			if (GameCanvas.randomInt(0, 10) >= 5)
			{
				setSlotValue(currentPlayer, GameCanvas.randomInt(0, 3));
			}
			else
				setSlotValue(currentPlayer, 0);
		} 
		for (int i = 1; i < playerCount(); i++)
		{
			seatTotals[i] = gameData.tileRow[i];
		}
		if(GameMenu.difficulty == 2)
		{
			seatTotals[2] = gameData.tileRow[3];
			seatTotals[3] = gameData.tileRow[2];
		}
	
		if (gameData.isBlocked(currentPlayer))
		{
			if (currentPlayer != 0)
				gameData.offsets[currentPlayer]=gameData.offsets[currentPlayer]+1;
			// handTypes packs the hand's kind in bits 0 to 3, with further values in bits 4 to 7
			// and 8 to 11 that the cases below test. Kinds 13 and above play the end sound.
			handTypes[currentPlayer] = gameData.getOffset(currentPlayer);
			
			
			if((handTypes[currentPlayer]&0xf)>=13)
				GameCanvas.playOnce(GameMenu.soundEnd);
			else
				GameCanvas.playOnce(GameMenu.soundError);
				
			pendingSlot = -1;
			switch (handTypes[currentPlayer]&0xf)
			{
				case 7:
					if(((handTypes[currentPlayer]>>8)&0xf)>3)
						pendingSlot = 4;
					break;
				case 8:
					if(((handTypes[currentPlayer]>>8)&0xf)>2)
						pendingSlot = 5;
					break;
				case 2:
					if(((handTypes[currentPlayer]>>4)&0xf)==13)
						pendingSlot = 2;
					break;
				case 13:
					pendingSlot = 8;
					break;
				case 1:
					if(((handTypes[currentPlayer]>>4)&0xf)>13)
						pendingSlot = 1;
					break;
				case 14:
					pendingSlot = 9;
					break;
				case 11:
				
				case 12:
					pendingSlot = 7;
					break;	
				case 9:
				
				case 10:
					pendingSlot = 6;
					break;	
				case 3:
					if(((handTypes[currentPlayer]>>4)&0xf)>8)
						pendingSlot = 3;
					break;
				case 4:
				case 5:
					if(((handTypes[currentPlayer]>>4)&0xf)>8)
						pendingSlot = 3;
						
					break;

				
			}
			if(pendingSlot!= -1)
			{
				// Animation values are only rerolled when a draw from randomInt(0, 10) is at least
				// 6; otherwise pendingSlot alone is acted on.
				if(GameCanvas.randomInt(0, 10) >= 6)	
				{
			switch (handTypes[currentPlayer]&0xf)
			{
				case 2:
				case 1:
					if(((handTypes[currentPlayer]>>4)&0xf)>12)
					{
						setSlotValue(currentPlayer, randomPick(0, 1, 4));
					
						// The loop walks the other seats backwards with (currentPlayer +
						// playerCount() - i) % playerCount(). With 3 seats and current seat 1 it
						// visits 0, then 2.
						for(int i=1;i<playerCount();++i)
						{
						
						// When currentPlayer is gameData.direction, every other seat gets 0.
						// Otherwise only the direction seat gets 0, and the rest get randomPick(2,
						// 3, 7).
						if(((currentPlayer+playerCount()-i)%playerCount() != gameData.direction) == 
							(currentPlayer == gameData.direction))
							{
								setSlotValue((currentPlayer+playerCount()-i)%playerCount(), 0);
							}
						else
							{
								setSlotValue((currentPlayer+playerCount()-i)%playerCount(), randomPick(2, 3, 7));
							
							}
						
						}
				
					}
					
					break;
					
				case 3:
					if(((handTypes[currentPlayer]>>4)&0xf)>11)
					{
						setSlotValue(currentPlayer, randomPick(0, 1, 4));
						for(int i=1;i<playerCount();++i)
						{
							// This is the reverse of the case above. When currentPlayer is the
							// direction seat, all others get randomPick(2, 3, 7). Otherwise the
							// direction seat gets randomPick and the remaining seats get
							// randomInt(0, 7).
							if(((currentPlayer+playerCount()-i)%playerCount() != gameData.direction) == 
							(gameData.direction != currentPlayer))
								setSlotValue((currentPlayer+playerCount()-i)%playerCount(), GameCanvas.randomInt(0, 7));
							else
								setSlotValue((currentPlayer+playerCount()-i)%playerCount(), randomPick(2, 3, 7));
						}
					}
					break;
				
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					setSlotValue(currentPlayer, GameCanvas.randomInt(0, 4));
					for(int i=1;i<playerCount();++i)
					{
						setSlotValue((currentPlayer+3-i)%3, GameCanvas.randomInt(0, 7));
					}
					if(gameData.frameTable[currentPlayer]>=8)
					{
						setSlotValue(currentPlayer, GameCanvas.randomInt(0, 7));
						for(int i=1;i<playerCount();++i)
						{
							setSlotValue((currentPlayer+3-i)%3, GameCanvas.randomInt(0, 7));
						}
					}
					break;
				case 13:
					setSlotValue(currentPlayer, randomPick(0, 4, 6));
					for(int i=1;i<playerCount();++i)
					{
							setSlotValue((currentPlayer+playerCount()-i)%playerCount(), randomPick(2, 5, 7));
					}
					break;
				case 14:
				
					setSlotValue(currentPlayer, randomPick(0, 4, 6));
					for(int i=1;i<playerCount();++i)
					{
						
							setSlotValue((currentPlayer+playerCount()-i)%playerCount(), GameCanvas.randomInt(0, 9)<5?3:5);
					}
					break;
				default:
					break;	
			}
				}
			}
			
			// The human seat also goes to state 15, with slot 7, when it has no tiles left or
			// cannot move.
			if(currentPlayer == 0)
			{
				if((pendingSlot == -1 )
				&& ((gameData.tileRow[currentPlayer]<=0 || (!gameData.canMove(currentPlayer))))
				)
				{
						pendingSlot = 7;
				}
			}
			if(pendingSlot != -1)
			{
				setState(15, true, false);
				return ;
			}
		}		
		// Without a pending slot, a random draw may reset the seat's animation value before the
		// turn passes on.
		if ((GameCanvas.randomInt(0, 10) >6))
		{
				setSlotValue(currentPlayer, 0);
		}
		advanceTurn();
	}
	/**
	 * Splits a draw from randomInt(0, 14) into three bands: below 5 gives num0, 5 to 9 gives numA,
	 * and anything higher gives numB.
	 */
	private static int randomPick(int num0,int numA,int numB) 
	{
		int a=0;
		int RA;
		if((RA=GameCanvas.randomInt(0, 14))<5)
			a =  num0;
		else if(RA>=5 && RA<10)
			a =  numA;
		else
			a =  numB;
			
		return a;
		
	}
	/**
	 * Seat 0 has no slot value. Seat 2 writes animStateSecond only in difficulty 2 and
	 * animStateThird otherwise. Seat 3 is written only in difficulty 2, which mirrors the seat
	 * swap used for drawing.
	 */
	private void setSlotValue(int who, int value)
	{
		switch (who)
		{
			case 0:
				break;
			case 1:
				animStateFirst = value;
				break;
			case 2:
				if(GameMenu.difficulty==2)
					animStateSecond = value;
				else
					animStateThird = value;
				break;
			case 3:
				if(GameMenu.difficulty==2)
					animStateThird = value;
				break;
		}
	}

	private void advanceTurn()
	{
		// A seat that still holds tiles and can move passes play on through nextStep(1). For the
		// human seat, cleanup runs when hints are on and the cursor is re-synced. A seat that
		// cannot go on ends the round through setFrame and scheduleRound(9, 15, true).
		if (gameData.tileRow[currentPlayer] > 0 && gameData.canMove(currentPlayer))
		{
			nextStep(1);
			if (currentPlayer != 0)
				gameData.setTile((byte) currentPlayer, 0);
			else
			{
				if (GameMenu.hintsEnabled)
					gameData.cleanup();
				syncCursor();
			}
			
		}
		else
		{
			gameData.setFrame((byte) currentPlayer);
			scheduleRound(9, 15, true);
		}
	}
	private void setAllTimers(int param_timer)
	{
		animStateFirst=param_timer;
		animStateSecond=param_timer;
		animStateThird=param_timer;
	}
	
	private void syncCursor()
	{
		cursor = gameData.getHealth();
	}
	
	private void resolveDiscard()
	{
		// Bidding ends when every seat has bid (seat 3 counts only in difficulty 2) or when the
		// current seat bid 3. The strict > means a tie keeps the lowest seat index as winner.
		if (((GameMenu.difficulty == 1  ||(GameMenu.difficulty == 2 && gameData.animSeq[3]>-1)) && gameData.animSeq[0]>-1 && gameData.animSeq[1] > -1 && gameData.animSeq[2] > -1) || 
				 gameData.animSeq[currentPlayer] == 3)
		{
				
			if(gameData.animSeq[currentPlayer]==3)
			{
				gameData.direction=currentPlayer;
			}
			else
			{
				int a =-1, b=-1;
				for (int player = 0; player < playerCount(); player++)
				{
					if (gameData.animSeq[player] > a)
					{
						a = gameData.animSeq[player];
						b = player;
					}
				}
				gameData.direction=b;
			}
			
			{
				// If the winning bid is 0, nobody bid. The human seat goes to state 11 at once,
				// but an AI seat waits 20 calls counted in animFrame2 first. A real winner is
				// stored in blinkValue before the round is scheduled.
				if (gameData.animSeq[gameData.direction]  == 0)
				{
					gameData.direction = -1;
					if( currentPlayer == 0 )
					{
						setState(11, true, false);
					}else{
						animFrame2++;
						if(animFrame2 >= 20)
						{
							animFrame2 = 0;
							setState(11, true, false);
						}
					}
					
				}
				else
				{
					blinkValue = gameData.direction;
					gameData.direction = -1;
					scheduleRound(6, 10, true);
				}
			}
		}
		else
			hitCount++;
		
	}
	/**
	 * Drives dealing one tile at a time. A confirm key skips ahead: it calls advance(), fills
	 * every seat's count to gameData.width and enters state 4. Otherwise, on frame 1 of
	 * drawSeatCards' two-frame cycle, the current seat gains one tile. Dealing ends when the last
	 * seat reaches width.
	 */
	private void updateDrawCount()
	{
		final int lastKey = GameCanvas.lastKey;
		switch (lastKey)
		{
			case -7:
			case -6:
			case -5:
			case 53:
				{
					gameData.advance();
					for (int fout = 0; fout < playerCount(); fout++)
					{
						gameData.tileRow[fout] = gameData.width;
					}
					setState(4, true, false);
					break;
				}
		}
		if (animFrame2 == 1)
		{
			if (currentPlayer == 0)
				gameData.collide();
			gameData.tileRow[currentPlayer]++;
			if (currentPlayer != 0)
				seatTotals[currentPlayer] = gameData.tileRow[currentPlayer];
			if (gameData.tileRow[playerCount()-1] >= gameData.width)
				setState(4, true, false);
		}
	}
	
	private void drawSeatCards(Graphics g)
	{
		int front_card_y = 220;
		int front_card_x = 120;
		if (GameMenu.isLandscape())
		{
			front_card_y = 130;
			front_card_x = 160;
		}
		game.smallBank.getImage(31);
		// the fewer cards have been dealt, the higher the remaining pile
		int cardCount = (gameData.tileRow[0]<(((GameMenu.difficulty == 2)?8:6)))?3:((gameData.tileRow[0]<(((GameMenu.difficulty == 2)?16:12)))?2:1);
		for (int i=0; i<cardCount; i++)
			g.drawImage( game.smallBank.image, front_card_x, front_card_y - i*3, Graphics.TOP|Graphics.HCENTER );
		
		final int byWho = currentPlayer;
		final int order = animFrame2;
		final int k = byWho;
		final int w = order;
		GameScreen2 o = this;
		// Per-seat x positions come from anchX on frame 0 and from anchY on frame 1, and h gives
		// y. Card image 32 + frame is skipped for seat 0 on frame 1.
		final int [] anchX = new int[4], anchY = new int[4], h = new int[4];
		if (GameMenu.isLandscape())
		{
			for (int z=0; z<4; z++)
			{
				anchX[z]=boundsWide[z];
				anchY[z]=anchorsLarge[z];
				h[z]=seatRect6[z];
			}
			if (GameMenu.difficulty == 2)
			{
				anchX[2]=boundsWide[3];
				anchX[3]=boundsWide[2];
				anchY[2]=anchorsLarge[3];
				anchY[3]=anchorsLarge[2];
				h[2]=seatRect6[3];
				h[3]=seatRect6[2];
			}
		}
		else
		{
			for (int z=0; z<4; z++)
			{
				anchX[z]=anchorsSmall[z];
				anchY[z]=anchorsMedium[z];
				h[z]=rectPrompt[z];
			}
			if (GameMenu.difficulty == 2)
			{
				anchX[2]=anchorsSmall[3];
				anchX[3]=anchorsSmall[2];
				anchY[2]=anchorsMedium[3];
				anchY[3]=anchorsMedium[2];
				h[2]=rectPrompt[3];
				h[3]=rectPrompt[2];
			}
		}
		
		if(o.gameData.tileRow[k]<o.gameData.width)
		{
			o.game.smallBank.getImage(w+32);
			if( !(k==0 && w==1))
				g.drawImage(o.game.smallBank.image, (w==0?anchX[k]:anchY[k]), h[k], Graphics.TOP|Graphics.HCENTER);
		}
		// Frame 1 passes the deal to the next seat modulo playerCount(), so each seat takes two
		// calls per tile and pairs with the tile counting in updateDrawCount.
		if (animFrame2 == 1)
		{
			currentPlayer++;
			currentPlayer 	%= playerCount();
			animFrame2 = 0;
		}
		else
			animFrame2++;
	}
	
	/**
	 * Draws each AI seat's remaining pile as 0 to 3 images, each raised 2 pixels (w << 1). The
	 * count is 0 with no tiles, 1 below 6 (8 in difficulty 2), 2 below 12 (16 in difficulty 2),
	 * and 3 otherwise. Seat 2 in difficulty 2 uses image 35 placed 3 pixels higher; the other
	 * seats use image 34.
	 */
	private void drawStackedChips(Graphics g)
	{	
		GameScreen2 o = this;
		final int [] z = new int[4], anchY = new int[4];
		if (GameMenu.isLandscape())
		{
			for (int w=0; w<4; w++)
			{
				anchY[w]=seatRect6[w];
				z[w]=anchorsWide[w];
			}
			if (GameMenu.difficulty == 2)
			{
				anchY[2]=seatRect6[3];
				anchY[3]=seatRect6[2];
				z[2]=anchorsWide[3];
				z[3]=anchorsWide[2];
			}
		}
		else
		{
			for (int w=0; w<4; w++)
			{
				anchY[w]=rectPrompt[w];
				z[w]=seatBoundsNarrow[w];
			}
			if (GameMenu.difficulty == 2)
			{
				anchY[2]=rectPrompt[3];
				anchY[3]=rectPrompt[2];
				z[2]=seatBoundsNarrow[3];
				z[3]=seatBoundsNarrow[2];
			}
		}
		
		for (int k=1; k<playerCount(); k++)
		{	
			for (int w=0; ; w++)
			{
				int[] quantity = new int[playerCount()];
				for(int i=0;i<playerCount();++i)
				{
					if(o.gameData.tileRow[i]<=0)
					{
						quantity[i] = 0;
					}else if((o.gameData.tileRow[i]<(((GameMenu.difficulty == 2)?8:6))) && (o.gameData.tileRow[i]>0)){
						quantity[i] = 1;
					}else if((o.gameData.tileRow[i]<(((GameMenu.difficulty == 2)?16:12))) && (o.gameData.tileRow[i]>=6)){
						quantity[i] = 2;
					}else
					{	
						quantity[i] = 3;
					}
				}
				
				if (w >= quantity[k]) 
				{
					break;
				}
				
				switch (k)
				{
					case 1:
						o.game.smallBank.getImage(34);
						g.drawImage(o.game.smallBank.image, z[k], anchY[k]-(w<<1), Graphics.TOP|Graphics.HCENTER);
						
						break;						
					case 2:
						if(GameMenu.difficulty == 2)
						{
							o.game.smallBank.getImage(35);
							g.drawImage(o.game.smallBank.image, z[k], anchY[k]-(w<<1)-3, Graphics.TOP|Graphics.HCENTER);
						}	
						else
						{
							o.game.smallBank.getImage(34);
							GameCanvas.drawAnchored(o.game.smallBank.image, z[k], anchY[k]-(w<<1),0x01);
						}	
						break;
					case 3:
						o.game.smallBank.getImage(34);
						GameCanvas.drawAnchored(o.game.smallBank.image, z[k], anchY[k]-(w<<1),0x01);
						
						break;
				}
			}
		}
	}
	
	/**
	 * The layout base is y 200 and width 240, or 110 and 320 when GameMenu.soundOn is set. Each AI
	 * seat with a bid of 0 or more has its animation value set to 10. Only on the human seat's
	 * turn are the 4 - b bid options drawn, where b is the highest AI bid.
	 */
	private void drawHand(Graphics g)
	{	
		int z = 200, i = 240;
		if (GameMenu.soundOn)
		{
			z = 110;
			i = 320;
		}
		for (int k=1; k<playerCount(); k++)
		{	
			final int byWho = k;
			GameScreen2 o = this;
			//当前叫分为负数，表示未叫
			if(((o.gameData.animSeq)[byWho])<0)
				continue;
			o.game.smallBank.getImage(55);
			switch (byWho)
			{
				case 1:
					o.animStateFirst = 10;
					break;
				case 2:
					if(GameMenu.difficulty == 2)
						o.animStateSecond = 10;
					else
						o.animStateThird = 10;
					break;
				case 3:
					o.animStateThird = 10;
					break;
				default:
					break;
			}
			
		}
		if(currentPlayer != 0)
			return;
		//寻找最高分
		int a = 0;
		for (int player = 1; player < playerCount(); player++)//其他人
		{
			if (gameData.animSeq[player] > a)
				a = gameData.animSeq[player];
		}
		int b = a;
		int  limit = (4-b)*35;
		// Options are 35 pixels wide and centred. With b = 1 and width 240, three options take 105
		// pixels, so they start at (240 - 105) >> 1 = 67.
		limit=(i-limit)>>1;
		int timeAll = 0;
		for(int k = 0;k<4-b;++k)
		{
			int offsetY=0;
			if((scoreC==k))
				offsetY=5;
			
			game.digit0Bank.getImage(1);
			g.drawImage(game.digit0Bank.image, limit + k*35 + 12, z + 23-offsetY, Graphics.TOP|Graphics.LEFT);
			
			// timeAll equals k here, so option k > 0 shows digit image 4 + (b + k) * 3, matching
			// the bid b + k recorded by handleMenuKey. Option 0 shows image 4, and the selected
			// option is raised 5 pixels.
			game.digit0Bank.getImage(4+(k==0?0:(b + timeAll)*3));
			
			g.drawImage(game.digit0Bank.image, limit + k*35, z-offsetY, Graphics.TOP|Graphics.LEFT);
			timeAll++;
		}
		game.smallBank.getImage(37);
		g.drawImage(game.smallBank.image, limit + scoreC*35 + 8, z + 26-5, Graphics.TOP|Graphics.LEFT);
		
		
		drawFooter(g,1);
		if (GameMenu.isLandscape())
		{
			game.drawBlinkTop(getScreenWidth()-8, getScreenHeight()-11);
			game.drawTitleIcon(g, getScreenWidth()-8-16, getScreenHeight()-16, Graphics.TOP|Graphics.LEFT);
			game.drawBlinkBottom(getScreenWidth()-8, 5);
			game.drawBackIcon(g, getScreenWidth()-8-16, 0, Graphics.TOP|Graphics.LEFT);
		}
		else
		{
			game.drawTitleIcon(GameCanvas.graphics, 0, getScreenHeight()-16, Graphics.TOP|Graphics.LEFT);
			game.drawBackIcon(GameCanvas.graphics, getScreenWidth()-16, getScreenHeight()-16, Graphics.TOP|Graphics.LEFT);
		}
	}
	
	/**
	 * In difficulty 2 nothing is drawn unless pendingAction is 38. The mirror flag hands drawing
	 * to gameData.draw. Otherwise gameData.height copies of image param_index + 78 are drawn 15
	 * pixels apart.
	 */
	private void drawSideTiles(Graphics g, int anchor, int param_y, boolean param_mirror, int param_index)
	{
		if (GameMenu.difficulty == 2 && this.pendingAction != 38)
			return;
		if (param_mirror)
		{
			gameData.draw(g, secondaryImages, 2, 3, 15);
		}
		else
		{
			for (int w = 0; w < gameData.height; w++)
			{
				game.smallBank.getImage(param_index+78);
				g.drawImage(game.smallBank.image, (2+(w*15)), 3, Graphics.TOP|Graphics.LEFT);
			}
		}
	}
}
