/**
 * Persistent progress data for one category.
 */
final class RecordEntry {

	 /**
	  * Holds the score for this record entry.
	  */
	 int score;
	 /**
	  * Holds the awardtype for this record entry.
	  */
	 int awardType;
	 /**
	  * Holds the levelindex for this record entry.
	  */
	 int level;
	 /**
	  * Bonus items held in this category: 1 skip, 2 time, 4 50%.
	  */
	 int items;
}
