/**
 * Container for one loaded quiz question.
 */
final class Question {

	 /**
	  * Question family type: 0 for text, 1 for image questions.
	  */
	 int type;
	 /**
	  * Image resource name paired with the question.
	  */
	 String imageName;
	 /**
	  * Text shown for the question prompt.
	  */
	 String questionText;
	 /**
	  * Answer texts available for the question.
	  */
	 String[] answers = new String[4];
	 /**
	  * Visibility flags assigned to each answer option.
	  */
	 int[] answerFlags = new int[4];
	 /**
	  * Index of the correct answer.
	  */
	 int correctIndex;

			  /**
			   * Copies question data into the object's internal answer storage.
			   *
			   * @param questionText prompt text to display
			   * @param answer0 first answer text
			   * @param answer1 second answer text
			   * @param answer2 third answer text
			   * @param answer3 fourth answer text
			   * @param correctIndex index of the answer that is correct
			   */
			   void setQuestion(String questionText, String answer0, String answer1, String answer2, String answer3, int correctIndex) {
		   	 // Only the prompt, answers and correct index are replaced; type, imageName and
		   	 // answerFlags keep their previous values.
		   	 this.questionText = questionText;
		   	 answers[0] = answer0;
		   	 answers[1] = answer1;
		   	 answers[2] = answer2;
		   	 answers[3] = answer3;
		  	 // The index is stored as given, without a check against the four answer slots.
		  	 this.correctIndex = correctIndex;
		}
}
