import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Handles question loading and bonus display into the shared text buffer.
 */
final class QuestionPanel {

	 /**
	  * Text table of the game.
	  */
	 GameText texts;

	 /**
	  * Drawing width used for question text wrapping.
	  */
	 int screenWidth;
	 /**
	  * Maximum number of visible text lines before scrolling.
	  */
	 int maxLines;

	
	 /* Holds the iNumberOfTextQuestions for the state of the game  is being selected */
	 /**
	  * Number of text questions found in the bundled resource.
	  */
	 public short numTextQuestions=0;
	 /* Holds the iNbrOfLargeImageQuestions for the state of the game  is being selected */
	 /**
	  * Number of image questions found in the bundled resource.
	  */
	 public short numImageQuestions=0;
	 
	
	 /* Offset of the scrolling while displaying text */
	 /**
	  * Scrolling offset used while presenting text.
	  */
	 public int scrollOffset;
	
	  /* Each string in this Vector represents one line of text when
	 * questions are displayed.
	 */
	 /**
	  * Wrapped lines ready for display.
	  */
	 public Vector lines;
	
	 /* Number of currently displayed choices */
	 /**
	  * Number of visible options for the current presentation.
	  */
	 public int visibleChoices;
	
	 /* Holds the currently selected question
	 */
	 /**
	  * Identifier of the currently selected question.
	  */
	 public int currentQuestionId;
	 /**
	  * Random-number generator used for question and item selection.
	  */
	 private Random random = new Random();
	 /**
	  * Currently loaded question payload.
	  */
	 public Question question  = new Question();

	 /**
	  * Creates the question panel and preloads question counts.
	  *
	  * @param screenWidth width available for text wrapping
	  * @param screenHeight not used here
	  * @param aGameRecord persistent game state
	  * @param aGameText localized text container
	  */
	 QuestionPanel(int screenWidth, int screenHeight, GameRecord aGameRecord, GameText aGameText) {
		 numTextQuestions=0;
		 numImageQuestions=0;
		 texts = aGameText;
		 this.screenWidth = screenWidth;
		 InputStream textStream;
		 try {
		 	 textStream = getClass().getResourceAsStream("/text_questions");
		 	 // The count is two bytes, low byte first: bytes 0x2C and 0x01 give 44 + 1*256 = 300.
		 	 numTextQuestions=(short) (textStream.read()+textStream.read()*256);
			 System.out.println("NumberOfTextQuestions:"+numTextQuestions);
		     textStream.close();
		     System.out.println("NumberOfTextQuestions1:"+numTextQuestions);
		 } catch (IOException ioe)
		 {
			System.out.println("Execption in StreamReadQuestion when reading Text question");
		    System.out.println(ioe);
			}
		
		   
		 // Image questions are counted only on large screens; elsewhere numImageQuestions stays 0.
		 if (GameScreen.largeScreen==1) {
		 try {
		 	 textStream = getClass().getResourceAsStream("/image_questions");
		 	 numImageQuestions=(short) (textStream.read()+textStream.read()*256);
			 System.out.println("NoOfImageQuestions:"+numImageQuestions);
		     textStream.close();
		 } catch (IOException ioe)
		 {
			System.out.println("Execption in StreamReadQuestion when reading Image question");
			System.out.println(ioe);
		 }
		 }
		 
   		}
 	 /**
 	  * Wraps the supplied text into display lines according to the current font.
 	  * A '|' character forces a line break.
 	  *
 	  * @param text text to wrap
 	  * @param fNormal font used for measuring the text
 	  */
 	 public void wrapText(String text, Font fNormal) {
		
	      int lineStart=0;
	      int i = 1;
	      int lastSpace = 0;
	      boolean newline = false;
	      lines= new Vector();
	    
	  	  scrollOffset=0;
	      while (true) {
		      // grow the line while it fits; a '|' ends it early
		      if ((lineStart+i <= text.length() - 1) && (fNormal.substringWidth(text, lineStart, i) <= (this.screenWidth - 15))) {
			      i++;
			      if (lineStart+i > text.length() - 1) {
			      	continue;
			      }
			      // A space is remembered as i+1, so a line cut back to it keeps the space at its
			      // end.
			      if (text.charAt(lineStart+i) != '|') {
			    	if (text.charAt(lineStart+i) == ' ') {
			      		lastSpace = i+1;
			    	}
			    	continue;
			      }
			      // A '|' ends the line at once, and the '|' itself is not copied into any line.
			      newline = true;
		      }
	      
			  // Only a cut between two non-space characters falls back to the last space; a '|'
			  // break is taken where it falls.
			  if (  (lineStart+i <= text.length() - 1)) {
		      if (text.charAt(lineStart+i-1) != ' ') {
		      	if (text.charAt(lineStart+i) != ' ') {
		      		// A line with no space of its own is cut where it stopped fitting.
		      		if (newline == false && lastSpace > 0) {
		      			i = lastSpace;
		      		}
		      	}
		      }
		      }
		      lines.addElement(text.substring(lineStart, lineStart+i) );
		      if (newline == true) {
		      			// Step over the '|'; a second '|' right after it adds an empty line, so
		      			// "||" gives a blank line.
		      			lineStart=lineStart +(i+1) ;
			      		if (text.charAt(lineStart) == '|') {
			      			lines.addElement("");
			      			lineStart++;
			      		}
		      }
		      else {
		      		lineStart=lineStart + i;
		      }
		
		      i = 1;
		      lastSpace = 0;
		      newline = false;
					
			  // Wrapping stops once lineStart passes the last index of the text.
			  if (lineStart+i > text.length()) {
		    	 if ((lines.size() ) <= (this.maxLines)) {
		    	 	this.scrollOffset=0;
		    	 }
		    	 else {
		    	 	this.scrollOffset=(lines.size()) - (this.maxLines);
		    	 }
		    	 
		      for (int j =0; j<= lines.size()-1; j++) {
			       System.out.println("Lines "+j+"/"+(lines.size()) +":"+lines.elementAt(j));
			  }
		       // Whatever the line count, scrollOffset leaves this method as 0, and one empty line
		       // always follows the text.
		       this.scrollOffset=0;
		       lines.addElement("");
		       return;
		    }
	      }
		}
	 /**
	  * Prepares the bonus announcement text for the selected bonus action.
	  *
	  * @param iBonusAction bonus-action identifier that should be explained
	  * @param fNormal font used for measuring the text
	  */
	 public void prepareBonus(int iBonusAction, Font fNormal) {
		 System.out.println("---------------------------------------------------");
		 System.out.println("CALL ONCEiBonusIndex:"+iBonusAction);
		 System.out.println("---------------------------------------------------");
		 
		 // The verdict and the bonus message land on separate lines through the '|' break; values
		 // outside 0..4 leave lines unchanged.
		 switch (iBonusAction) {
		 		
		        case 0: // wrong answer, no bonus
		         wrapText(GameText.wrongText+"|"+GameText.noBonusMessage, fNormal);
		        break;
		         case 1:
		         wrapText(GameText.correctText+"|"+GameText.skipItemMessage, fNormal);
		        break;
		        case 2:
		         wrapText(GameText.correctText+"|"+GameText.timeItemMessage, fNormal);
		        break;
		        case 3:
		          wrapText(GameText.correctText+"|"+GameText.halfItemMessage, fNormal);
		        break;
		         case 4:
		          wrapText(GameText.correctText+"|"+GameText.itemListFullMessage, fNormal);
		        break;
		   }
		 
	 }
	 /**
	  * Prepares the visible question text and option lines for the chosen presentation mode.
	  *
	  * @param questionType presentation mode identifier
	  * @param fNormal font used for measuring the text
	  */
	 public void prepareQuestion(int questionType, Font fNormal) {
			
			String useText="";
			String completeText="";
		    int mostCharsIndex=0;
		    int mostChars=0;
		    int charsLength=0;
		    visibleChoices=0;
		    
		    switch (questionType) {
		        
		    case 0: // plain question
		        useText=question.questionText;
		        System.out.println("PrepareQuestionForDisplay1:"+useText+"CurrentQuestionId:"+currentQuestionId);
		        for (int i=0; i< 4 ;i++) {
		        	// This is a reference test: an answer field that received no characters during
		        	// loading is still the "" literal and is not counted.
		        	if (question.answers[i]!="") {
		        		visibleChoices++;
		        	}
		        }
		        break;
		        
		        // The first answer becomes the statement to judge; slots 0 and 1 then hold the
		        // true and false labels, and slots 2 and 3 are flagged hidden.
		        case 1: // true/false question built from the first answer
		        useText=GameText.questionLetter+":"+question.questionText;
		        System.out.println("PrepareQuestionForDisplay TRUE_FALSE_QUESTION 1:"+useText+" CurrentQuestionId:"+currentQuestionId);
		      	visibleChoices=4;
		      	useText+="|"+GameText.answerLetter+":"+question.answers[0];
		       	// correctIndex stays 1 only if it already was 1; any other value becomes 2.
		       	if (question.correctIndex!=1) {
		       		question.correctIndex=2;
		       	}
		       	question.answers[0]=GameText.trueLabel;
		        question.answers[1]=GameText.falseLabel;
		       	question.answerFlags[0]=1;
		       	question.answerFlags[1]=1;
		       	question.answerFlags[2]=0;
		       	question.answerFlags[3]=0;
		        // For this mode currentQuestionId is overwritten with 80, so it no longer holds
		        // the loaded index.
		        currentQuestionId=80;
		        break;
		        case 2: // question followed by its widest answer
		       	// Go through all answers to find the widest one.
		        for (int i=0; i< 4 ;i++) {
		        	if (question.answers[i] != "") {
		                charsLength =
		                	fNormal.stringWidth(question.answers[i]);
		                if (mostChars < charsLength) {
		                    mostChars = charsLength;
							mostCharsIndex = i;
		                }
		        		visibleChoices++;
		        	}
		        }
		        completeText="Q:"+question.questionText;
		        completeText+="|A:"+question.answers[mostCharsIndex];
		        useText=completeText;
		        break;
		    }
		   wrapText(useText, fNormal);
		    	
		 }	
	 
	 /**
	  * Picks random non-repeating indices used to select question candidates.
	  *
	  * @param count number of indices to pick
	  * @param total total number of available source items
	  * @param selectedIndices destination array for selected indices
	  * @return non-zero when random selection was executed; zero for invalid input
	  */
	 public int pickRandomIndices(int count, int total, int[] selectedIndices) {
		    // Distinct indices need count <= total; otherwise nothing is written and 0 is
		    // returned. selectedIndices must hold count slots.
		    if (count>total) {
		       System.out.println("---------iNumberOfDisplayedQuestions----BUGG--------------------------------iNumberOfDisplayedQuestions:"+count+"iTotalNumberOfQuestions:"+total);
		           System.out.println("----------------------------------------BUGG--------------------------------");
		           System.out.println("----------------------------------------BUGG--------------------------------");
		           System.out.println("----------------------------------------BUGG--------------------------------");
		            return 0;
		    }
		    boolean[] selected = new boolean[total];
		    
			for (int i=0; i< count; i++){
		    	
		    	// The unsigned shift clears the sign bit, so the remainder lies in 0..total-1.
		    	selectedIndices[i] = (random.nextInt() >>> 1) % (total);
			}    
		
			int potentialIndex =0;
			for (int i=0; i< count; i++){
			      // on a collision take the next free index
			      if (selected[selectedIndices[i]] == true) {
			    	      	potentialIndex=selectedIndices[i];
			    	      	while (selected[potentialIndex]==true) {
			    	      		potentialIndex++;
			    	      		potentialIndex%=total;
			    	      	}
			    	      	selected[potentialIndex] = true;
			    	      	selectedIndices[i]=potentialIndex; 
			      }
			       System.out.print(selectedIndices[i]+",");
			       selected[selectedIndices[i]] = true;
			
			}
			System.out.println("Done Random");
			return 1;
	 }
	 
	 /**
	  * Fills the selection array with sequential indices in ascending order.
	  *
	  * @param count number of indices to fill
	  * @param total total number of available items
	  * @param selectedIndices destination array for the selected ordering
	  */
	 public void fillIdentity(int count, int total, int[] selectedIndices) {

		 // total is not read; the result is simply 0..count-1.
		 for (int i=0; i < count; i++) {
		     	selectedIndices[i] = i;
		 } 
	 }
	 
	 /**
	  * Every field gets a placeholder with all four answers flagged visible and correctIndex 1, so
	  * a failed load shows the placeholder and not the previous question.
	  */
	 private final void resetQuestion()
	   {
		   for (int i=0; i < 4; i++) {
	
		   		this.question.answerFlags[i] = 1;
		   		this.question.answers[i] = "Bajs p\u00e5 Kanten";
		   		this.question.questionText = "Bajs p\u00e5 Kanten";
		   		this.question.correctIndex=1;
		   		this.question.imageName= "Bajs p\u00e5 Kanten!";
		   	}
	    }
	 /**
	  * Reads a little-endian unsigned short from the stream.
	  *
	  * @param is source stream
	  * @return unsigned 16-bit value
	  * @exception IOException if reading fails
	  */
	 final int readShort(InputStream is) throws IOException {
	        // Masking keeps each byte unsigned: bytes 0x10 and 0x02 give 16 + 2*256 = 528.
	        int b1 = is.read() & 0xFF;
	        int b2 = is.read() & 0xFF;
	        return b1 + (b2 << 8);
	    }

	 /**
	  * Reads a complete byte array from the stream.
	  *
	  * @param is source stream
	  * @param b destination buffer to fill
	  * @exception IOException if the stream ends early or cannot be read
	  */
	 final void readFully(InputStream is, byte[] b) throws IOException {
	        int rd;
	        int n = 0;
	        while (n < b.length) {
	            rd = is.read(b, n, b.length - n);
	            // A count of zero or less means the stream ended before b was full.
	            if (rd <= 0) throw new IOException ("Unexpected end of file.");
	            n+=rd;
	        }
	    }

	 /**
	  * Skips the requested number of bytes from the stream.
	  *
	  * @param is source stream
	  * @param nb number of bytes to skip
	  * @exception IOException if skipping fails
	  */
	 final void skipBytes(InputStream is, int nb) throws IOException {
	        int n = 0, skipped = 0;
	        while (n < nb) {
	            // skip may pass over fewer bytes than asked, so it repeats until nb bytes are
	            // gone.
	            skipped = (int) is.skip(nb - n);
	            n += skipped;
	        }
	    }

	 /**
	  * Loads either the text-question resource or image-question resource into the current question object.
	  * The resource starts with the question count, followed by an offset table and
	  * the ';'-separated question records.
	  *
	  * @param questionIndex index of the question within the selected resource
	  * @param questionType 0 for a text question, 1 for an image question
	  */
	 final void loadQuestions(int questionIndex, int questionType) {
	        System.gc();	
	        InputStream is = null;
	        int questionLength = 0, questionPointer = 0, fieldIndex = 0;
	        String input = null;
	      	byte[] buffer = null;
	      
	        String file = "/text_questions";
	        int fieldCount = 6;
	        if (questionType == 1) {
	            file = "/image_questions";
	            fieldCount++;
	        }
	        String[] fields = new String[fieldCount];

	        try {
	            System.gc();
	            is = getClass().getResourceAsStream(file);
	            System.gc();
	            // Layout: a 2-byte count, then count+1 two-byte offsets, then the record text.
	            // Offsets are relative to the end of that table, at byte 2*count+4.
	            int nbrOfQuestions = readShort(is);
	            skipBytes(is,(questionIndex) * 2);
	            questionPointer = readShort(is);
	            
	            questionLength = readShort(is);
	            // A record's length is the next offset minus its own, which is why the table holds
	            // one extra entry.
	            questionLength -= questionPointer;
	            // After the two offsets the stream is at 2*questionIndex+6, so this lands on
	            // 2*count+4+questionPointer. With count 3, index 1 and offsets 40 and 95, 55 bytes
	            // are read from byte 50.
	            skipBytes(is,(nbrOfQuestions * 2 - (questionIndex) * 2) + questionPointer -2);
	            buffer = new byte[questionLength];
	            readFully(is,buffer);
	            input= Utf8Decoder.decode(buffer);
	             for (int i = 0; i < fieldCount; i++) fields[i] = "";
	            fieldIndex = 0;
	      	            // Fields are split on ';': six for a text question (prompt, four answers,
	      	            // correct index) and seven for an image question (image name first). Text
	      	            // past the last field is dropped.
	      	            for (int i = 0; i < input.length(); i++)
	           {
	               
	                if (i>=questionLength) break;
	          		if (fieldIndex>=fieldCount) break;
	                if (input.charAt(i)==';') {
	              		 fieldIndex++;
	                	} else {
	                    fields[fieldIndex] = fields[fieldIndex] + input.charAt(i);
	                }
	            }

	         if (questionType==0 ) {
	 	            	question.type=0;
	 					// If the last field is not a number, parseInt throws; the catch below then
	 					// leaves the placeholder from resetQuestion.
	 					question.setQuestion (
	 								fields[0],  // question
	 								fields[1],
	                                fields[2],
	 								fields[3],
	                                fields[4],
	 								Integer.parseInt(fields[5])); //Correct index
	 					   		numTextQuestions=(short) nbrOfQuestions;
	 					
	 	            } else {
	 	          		question.type=1;
	 	          		numImageQuestions=(short) nbrOfQuestions;
	 	          		question.imageName=fields[0]; //image name                
	 	            	
	   			        question.setQuestion (
	   							fields[1],  // question
	  								fields[2],
	                                 fields[3],
	  								fields[4],
	                                 fields[5],
	  								Integer.parseInt(fields[6])); //Correct index
	 	            }               
	        } catch (Exception ioe) {
	        
	        	System.out.println("Execption in StreamReadQuestion when reading question");
	        	System.out.println(ioe);
	        
	     } finally {
	        	try {
	        		is.close();
	        	} catch (Exception e) {
	        	}
	     }
	        buffer = null;
	          System.gc();
	    }
	 
	 /**
	  * Resets and loads a requested question into the shared question object.
	  *
	  * @param questionIndex index of the question within the selected resource
	  * @param questionType 0 for a text question, 1 for an image question
	  */
	 public final void startQuestion(int questionIndex, int questionType) {
		   
		   // The reset runs first so a failed load leaves the placeholder and not the previous
		   // question.
		   resetQuestion();
		   currentQuestionId=questionIndex;			 
		   loadQuestions(questionIndex,questionType);
		         
	}
}
