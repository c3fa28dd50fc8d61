/**
 * Scoreboard entry used for ranking.
 */
final class RankEntry {

	 /**
	  * Correct answers, the first ranking key.
	  */
	 int score;
	 /**
	  * Wrong answers given.
	  */
	 int wrongAnswers;
	 /**
	  * Average stars per question of the round.
	  */
	 int averageStars;
	 /**
	  * Stars collected, used to rank equal scores.
	  */
	 int stars;
	 /**
	  * Time attack result in ms: answer time counts down and each penalty adds 15000.
	  */
	 int time;
	 /**
	  * Lives left in last man standing.
	  */
	  int lives;
	 /**
	  * Flag set when the entry is reset and cleared when the player is out.
	  */
	 boolean alive;
}
