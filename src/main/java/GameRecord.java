import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Persistent profile: per-category records, achievement flags and session times, held as one
 * record in an RMS record store, plus the ranking table.
 */
class GameRecord {

	 /**
	  * Marks the moment when the current session timer was started.
	  */
	 long startTime;
	 /**
	  * Holds the elapsedtime for the state of the game is being progressed.
	  */
	 long elapsedTime;
	 /**
	  * Holds the besttime for the game.
	  */
	 long bestTime;
	 /**
	  * Counts how many sessions have been started for this profile.
	  */
	 int playCount;
	 /**
	  * Holds the flags for the game.
	  */
	 int flags= 0x0000;
	 /**
	  * Holds the points awarded for each unlocked achievement.
	  */
	 int[] pointsPerAward = {10,10,10,10,10,10,10,10,10,5,1,1,1,1,1};
	 /**
	  * Achievement bits set when a category receives a record.
	  */
	 int[] recordBits=  {0x0001, 0x0002, 0x0004, 0x0008, 0x0010};
	 /**
	  * Achievement bits set when a category receives a gold record.
	  */
	 int[] goldBits =  {0x0020, 0x0040, 0x0080, 0x0100, 0x0200};
	 /**
	  * Holds the records for the game.
	  */
	 RecordEntry[] records;
	 /**
	  * Stores the scoreboard entries used while ranking or presenting leaderboard rows.
	  */
	 RankEntry[] entries;
	 /**
	  * Number of players in the current game.
	  */
	 int playerCount;
	 /**
	  * Number of players still in the game.
	  */
	 int playersLeft;
	 /**
	  * Index of the player whose turn it is.
	  */
	 int playerIndex;
	 /**
	  * Number of category record slots.
	  */
	 public static int recordSlots = 5;
	 /**
	  * Persisted sound setting: 1 on, 0 off.
	  */
	 int soundOn= 1;

	/**
	 * Sets the achievement bit of the requested kind for a category.
	 *
	 * @param index category index into the bit arrays
	 * @param type 1 for a record, 32 for a gold record
	 */
	 void addFlag(int index, int type) {
	 	// Only types 1 and 32 set a bit; index must lie in 0..4 for the bit arrays.
	 	switch (type) {
	        case 1:
	        	flags |=recordBits[index];
	          break;
	        case 32:
	           	flags |=goldBits[index];
	          break;
	        }
	}

	/**
	 * Sets one of the bit flags used by the game.
	 *
	 * @param flag bit mask to mark as active
	 */
	 void setFlag(int flag) {
		flags |=flag;
	}

	/**
	 * Sums the points of all achievements whose bits are set.
	 */
	 int getScore() {
		 // Bit i of flags is worth pointsPerAward[i], and the 15 weights sum to 100, so the score
		 // is a percentage. Flags 0x0021, a record and a gold record in category 0, score 20.
		 int result = 0;
		 int awardTypeValue =1;
		 for (int i=0;i<= 14;i++) {
		 			 if ((flags & awardTypeValue)!=0) {
		 			 result +=pointsPerAward[i];
		 			   }
	         awardTypeValue*=2;
		 }
		 
	  	 return result; 
	}

	/**
	 * Starts the session timer for the current app run.
	 */
	 void startSession() {
		// Bits 1024 and 2048 are set at 10 and 50 sessions; flags only ever gain bits here.
		startTime= System.currentTimeMillis();
		++playCount;
		if (playCount>=10) {
			setFlag(1024);
		}
		if (playCount>=50) {
			setFlag(2048);
		}
	}

	/**
	 * Updates the elapsed session time and sets the play-time achievements.
	 */
	 void updateTime() {
	
	   // Bits 4096 and 8192 need sessions of one and two hours; bit 16384 needs a best time of
	   // 180000000 ms, or 50 hours. bestTime is tested before this session can raise it.
	   elapsedTime=System.currentTimeMillis()-startTime;
	   if (elapsedTime>=3600000) {
	   		setFlag(4096);
	    }
	    if (elapsedTime>=7200000) {
	   		setFlag(8192);
	    }
	    if (bestTime>=180000000) {
	   		setFlag(16384);
	    }
		if (bestTime < elapsedTime) {
	   		bestTime=elapsedTime;
	    }
	}

	/**	
	 * Returns a pipe-separated snapshot of the profile and all category records.  
	 */
	 String getStatusText() {
		updateTime();
		
		// Hours are taken modulo 60 and nothing is zero-padded: 3723000 ms shows as 1:2:3.
		String stats=GameText.sessionTimeLabel+elapsedTime/1000/60/60%60+":"+elapsedTime/1000/60%60+":"+elapsedTime/1000%60 +"|"+
					 GameText.timesPlayedLabel +playCount+"|"+
					 GameText.longestSessionLabel+bestTime/1000/60/60%60+":"+bestTime/1000/60%60+":"+bestTime/1000%60 +"|"+
				 	 GameText.finishedLabel+getScore()+"%";
		
	
		  for (int i = 0; i < recordSlots; i++) {
		    	stats +="|"+GameText.roundLabel+" "+(i+1)+": " +records[i].score+" "+GameText.starsWord;
		     }
		return stats;
	}

	/**
	 * Stores/updates award metadata and unlocks dependent progression rules.
	 *
	 * @param category category being updated
	 * @param recordType record or award level achieved in the category
	 */
	public void updateAwards(int category,int recordType)  {

	 	// Types 2 to 4 store the award, and type 4 also sets the gold bit; other types only reach
	 	// the unlocking below.
	 	switch (recordType ) {
	 			
	 			case 2:
	 				System.out.println("*******TheCanvas.BRONSE_RECORD:");
	 				this.addFlag(category, 1);
	 				records[category].awardType =recordType;
	 				break;
	 			case 3:
	 				System.out.println("*******TheCanvas.SILVER_RECORD:");
	 				this.addFlag(category, 1);
	 				records[category].awardType =recordType;
	 				break;
	 			case 4:
	 				System.out.println("*******TheCanvas.GOLD_RECORD:");
	 				this.addFlag(category, 1);
	 				this.addFlag(category, 32);
	 				records[category].awardType =recordType;
	 				break;
	 				
	 		}
	 	
	 	
	 	  // Check if the index  +1 should be unlocked 
	        if ((category+1<4)&&(recordType >2 )) {  
	        	 	System.out.println("*******UNLOCKING when not bonus lvl:iCategory:"+category);
	        	   if (records[category+1].awardType==0) {
	        	   		System.out.println("*******TheCanvas.unlocked:");
	        	   		records[category+1].awardType= 1;
	        	   }
	        }
	      // Unlock the bonus level once every category has a gold record
	      if (records[4].awardType==0) {
		        	System.out.println("*******UNLOCKING when bonus lvl:iCategory:"+category);
		          for (int i =0; i< 4;i++) { 
		          	if (records[i].awardType==4) {
			  			if (i==3) {
			  				System.out.println("------Opening Bonus lvl");
			    			records[4].awardType=1;  
			    			}  
		  		    }
		  			else {
		           		break;
		           	}         
		          }                            
	      }
	      
	    System.out.println("Done GetSetRecordLevel");
	}

	/**
	 * Orders the ranking entries by score and tie-breaker.
	 *
	 * @param count number of entries to rank
	 * @param rank destination array for the entry indexes in ranked order
	 * @param order destination array for the compacted rank of each position
	 */
	 void rankEntries(int count, int[] rank, int[] order) {
	  System.out.println("1");
	  int[] tieRank = new int[count];
	  int tie =0;
	  // An entry's raw rank is the number of entries ahead of it: a higher score, or an equal
	  // score with more stars. Entries equal in both share a rank.
	  for (int i =0; i < count; i++) {
	      	int temp =0;
	      	for (int k =0; k < count; k++) {
	      		if (entries[i].score<entries[k].score) {
	      				temp++;
	      		} else if (entries[i].score==entries[k].score) {
	      			
	      			if (entries[i].stars<entries[k].stars) {
	      				temp++;
	      			}            
	      		}
	      	}
	            tieRank[i] = temp;
	            System.out.println(i+":"+temp);
			}
			System.out.println("2");  
			        //Now order the entries by their computed rank
			int idx =0;
			// Positions are filled by rank, with equal ranks in index order; rank receives the
			// entry index and order its raw rank.
			for (int i =0; i< count; i++) {
			for (int k =0; k < count; k++) {
			         if (tieRank[k]==i) {
			           rank[idx]   = k;
			           order[idx] = tieRank[k];
			           idx++;
			           }     
			         }   
			}         
			System.out.println("3");
			tie=0;
			// Gaps left by shared ranks are closed: scores 9, 7, 7, 5 give raw ranks 0, 1, 1, 3,
			// compacted to 0, 1, 1, 2.
			for (int i =0; i< count; i++) {
			  	  	if ((i>0) && (order[i]>(order[i-1]+1))) {
			   				if (tie<order[i]-order[i-1]-1)
			   				{
			  					tie=order[i]-order[i-1]-1;
			  				}
			   		}
			   		order[i]-=tie;
			  
			  }
	}

	/**
	 * Creates a fresh ranking table and starts a new session.
	 */
	 void initEntries() {
		 // The table always has 8 entries, so the counts passed to resetEntries and rankEntries
		 // must not exceed 8. This also starts a session and raises playCount.
		 entries = new RankEntry[8];
		 for (int i = 0; i < 8; i++) {
		 	entries[i] = new RankEntry();
		  }
		  startSession(); 
	}

	 /**
	  * Resets the first ranking entries.
	  *
	  * @param count number of entries to reset
	  */
	 void resetEntries(int count) {
		 this.playerCount=count;
		 this.playersLeft=count;
		 for (int i =0; i < count; i++) {
			entries[i].alive= true;
			entries[i].lives=3;
			entries[i].stars =0;
			entries[i].score = 0;
			entries[i].wrongAnswers = 	0;
			entries[i].averageStars = 0;
			entries[i].time= 0;
		 }
	}

	/**
	 * Clears persisted record data and restores the default progression state.
	 */
	 void resetRecords() {
	  // The literal 5 and bit arrays of five entries assume recordSlots stays 5. Category 0 starts
	  // unlocked with awardType 1 and the rest locked with 0.
	  for (int i =0; i< recordSlots ;i++) {
		  records[i].level=0;
		  records[i].score= 0;
		  records[i].items=0;
		}
		this.flags=0x0000;
		records[0].awardType= 1;
	  for (int i =1; i< 5;i++) {
		records[i].awardType= 0;
	  }
	}

	/**
	 * Loads persisted profile data or creates a fresh record set when none exists.
	 */
	 public GameRecord() {
		System.out.println("Starting TheRecord()");
	    records=  new RecordEntry[recordSlots];  
		for (int i =0; i < recordSlots; i++) {
	   		records[i]= new RecordEntry();
		}
	    // Defaults come first, so a missing store yields a fresh profile, and a read that fails
	    // partway keeps the fields read so far.
	    resetRecords();
	    boolean created=false;
	    RecordStore rs = null;
	    try {
	        // Passing false does not create the store; if it is absent, the exception skips
	        // loading and the defaults are saved below.
	        rs = RecordStore.openRecordStore("guinness_2005_01", false);
	        if (rs.getNumRecords() > 0) {
	            byte data[] = rs.getRecord(1);
	            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
				System.out.println("*********************reading records");
	            // Field order must match saveRecords exactly: per slot awardType, level, score and
	            // items, then elapsedTime, bestTime, playCount, flags and soundOn.
	            for (int i =0; i< recordSlots;i++) {
	            	records[i].awardType=in.readInt();
	    	        records[i].level=in.readInt();
	    	    	records[i].score=in.readInt();
	    	      	records[i].items =in.readInt();
	    	      }
	    	      this.elapsedTime =in.readLong();
	    	      this.bestTime =in.readLong();
	    	      this.playCount =in.readInt();
	    	      this.flags=in.readInt();
	    	      this.soundOn =in.readInt();
	    	  	  created=true;
	        }
	        rs.closeRecordStore();
	    } catch (Exception ignored) { };
	      
		if (!created) {
		saveRecords();      
	    }
	    System.out.println("--------------------------------------------------------");
	    System.out.println("Done TheRecord()");
	}

	/**
	 * Saves the current profile data back to persistent storage.
	 */
	 void saveRecords() {
	    RecordStore rs = null;
	    try {
	        rs = RecordStore.openRecordStore("guinness_2005_01", true);
	        ByteArrayOutputStream bos = new ByteArrayOutputStream(400);
	        DataOutputStream dos = new DataOutputStream(bos);
	      	/* Store profiles */
	      	System.out.println("SKRIVER iAwardType 0:"+records[0].awardType);
	      	System.out.println("SKRIVER iAwardType 1:"+records[1].awardType);
	      	System.out.println("SKRIVER iAwardType 2:"+records[2].awardType);
	      	System.out.println("SKRIVER iAwardType 3:"+records[3].awardType);
	      	System.out.println("SKRIVER iAwardType 4:"+records[4].awardType);
	       
	        // Five slots of four ints take 80 bytes, plus two longs and three ints, for 108 bytes,
	        // within the 400-byte starting buffer.
	        for (int i =0; i< recordSlots;i++) {
				   dos.writeInt(records[i].awardType);
				   dos.writeInt(records[i].level);
				   dos.writeInt(records[i].score);
				   dos.writeInt(records[i].items);
	     	}
	    	dos.writeLong(this.elapsedTime);
	    	dos.writeLong(this.bestTime);
	    	dos.writeInt(this.playCount);
	    	dos.writeInt(this.flags);
	    	dos.writeInt(this.soundOn);
	    	 
	        dos.flush();
	        dos.close();
	      
	        byte data[] = bos.toByteArray();
	      
	      
	        // Ok we have written, now try and store
	        try {
	        	// setRecord fails while record 1 does not exist, so the first save adds it; in a
	        	// new store the first record ID is 1.
	        	rs.setRecord(1, data, 0, data.length);
	        } catch (Exception e) {
	        	rs.addRecord(data, 0, data.length);
	        }
	      
	        rs.closeRecordStore();
	        System.out.println("Wrote record [guinness_2005_01]"); 
	    } catch (Exception ignored) { };
	 }
}
