/**
 * Scoreboard entry used for ranking.
 */
final class RankEntry {

	 /**
	  * Numeric score used for ranking calculations.
	  */
	 int score;
	 /**
	  * Rank position of the entry.
	  */
	 int rank;
	 /**
	  * Sort order position of the entry.
	  */
	 int order;
	 /**
	  * Tie-breaker value used when scores are equal.
	  */
	 int tiebreak;
	 /**
	  * Level associated with the entry.
	  */
	 int level;
	 /**
	  * Kind of the entry.
	  */
	  int kind;
	 /**
	  * Flag set when the entry is reset.
	  */
	 boolean done;
}
