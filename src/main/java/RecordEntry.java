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
	  * Holds the attempts for this record entry.
	  */
	 int attempts;
}
