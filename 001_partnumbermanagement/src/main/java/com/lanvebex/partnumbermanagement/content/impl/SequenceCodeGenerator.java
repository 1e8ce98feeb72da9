/*
 * Advances a short alphanumeric code to its successor by treating it as a fixed-width counter
 * whose digits run A–Z then 0–9. The instance keeps the last code it produced, so each
 * getNextSequenceCode call builds on the previous one. getNextSequenceCode_Internal picks a
 * builder by code length. Each builder computes every position from the original characters
 * through getLastDigitChangeChar, which advances a position only when all positions to its right
 * are '9', and getNextChar, which wraps '9' to 'A'. An all-'9' code is replaced by an all-'A' code
 * one character longer, up to six characters.
 */
package com.lanvebex.partnumbermanagement.content.impl;

import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;

import matrix.util.MatrixException;

/**
 * This class is dedicated to generate the next sequence code from the given sequence code.
 * Each position runs through the characters A-Z then 0-9; when a position wraps from '9' back to 'A',
 * the preceding position advances. When all positions are '9', the code grows by one character.
 * For example, 
 * 		if sequence code is AA, 
 * 		Next sequence code == AB 
 * 
 * Also, if sequence code is A9, 
 * 		Next sequence code == BA
 * 
 * And if sequence code is 99, 
 * 		Next sequence code == AAA
 *  
 * 
 * This is only low level logic for sequence code generation, the sequence code itself is read from and stored on the PartNumberMaster object by the calling layer.
 */
public final class SequenceCodeGenerator {
	
	/**
	 * First character of the alphabet; a wrapped position and every position of a newly lengthened
	 * code take this value.
	 */
	private static final char firstDigit = 'A';
	/**
	 * Last character of the alphabet; a position holding it wraps to the first character and
	 * carries into the position on its left.
	 */
	private static final char lastDigit = '9';
	
	/**
	 * The order of this string defines each character's successor, 36 symbols in all, so an
	 * n-character code has 36^n values before it grows.
	 */
	private static final String strSequenceCodeCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	
	/**
	 * Mutable state, replaced by every successful getNextSequenceCode call, so repeated calls on
	 * one instance walk the sequence rather than repeating one step.
	 */
	private String latestGeneratedSeqCode = null;

	/**
	 * The given code is only the starting point; the first call returns its successor, not the
	 * code itself.
	 */
	public SequenceCodeGenerator(String seqCode) {
		this.latestGeneratedSeqCode = seqCode;
	}
	
	public final String getNextSequenceCode() throws MatrixException {
		// The state changes only if the internal step returns; on a MatrixException the previous
		// code is kept.
		this.latestGeneratedSeqCode = getNextSequenceCode_Internal();
		return getLatestGeneratedCode();
	}
	
	final String getNextSequenceCode_Internal() throws MatrixException {
		if (getLatestGeneratedCode().length() == 2) {
			// The all-'9' case must be caught before the builder, which would wrap every position
			// and turn "99" into "AA" instead of growing it to "AAA".
			if (getDigitInString(lastDigit, 2).equals(getLatestGeneratedCode())) {
				return getDigitInString(firstDigit, 3);
			} else {
				return generateNextSequenceCodeWithTwoChar(getLatestGeneratedCode());
			}
		} else if (PartNumberUtil.isNullOrEmpty(getLatestGeneratedCode())) {
			// An empty code starts the sequence at the two-character code "AA".
			return getDigitInString(firstDigit, 2);
		} else if (getLatestGeneratedCode().length() == 3) {
			if (getDigitInString(lastDigit, 3).equals(getLatestGeneratedCode())) {
				return getDigitInString(firstDigit, 4);
			} else {
				return generateNextSequenceCodeWithThreeChar(getLatestGeneratedCode());
			}
		} else if (getLatestGeneratedCode().length() == 4) {
			if (getDigitInString(lastDigit, 4).equals(getLatestGeneratedCode())) {
				return getDigitInString(firstDigit, 5);
			} else {
				return generateNextSequenceCodeWithFourChar(getLatestGeneratedCode());
			}
		} else if (getLatestGeneratedCode().length() == 5) {
			if (getDigitInString(lastDigit, 5).equals(getLatestGeneratedCode())) {
				return getDigitInString(firstDigit, 6);
			} else {
				return generateNextSequenceCodeWithFiveChar(getLatestGeneratedCode());
			}
		} else if (getLatestGeneratedCode().length() <= 6 && !getDigitInString(lastDigit, 6).equals(getLatestGeneratedCode())) {
			return generateNextSequenceCodeWithSixChar(getLatestGeneratedCode());
		} else {
			// The sequence is exhausted after "999999", and codes longer than six characters are
			// rejected the same way.
			throw new MatrixException("Sequence number cannot be generated for beyond Last sequence code: " + getDigitInString(lastDigit, 6));
		}
	}
	private String getLatestGeneratedCode() {
		return this.latestGeneratedSeqCode;
	}
	private String generateNextSequenceCodeWithTwoChar(String strLatestGeneratedSeqCode) {
		
		char chCurrentFirstChar = strLatestGeneratedSeqCode.charAt(0);
		char chCurrentSecondChar = strLatestGeneratedSeqCode.charAt(1);
		
		// Example "Z9": the last character is '9', so the first advances from Z to 0 and the last
		// wraps to A, giving "0A". For "ZZ" the first stays and the result is "Z0".
		char firstChar = getLastDigitChangeChar(chCurrentFirstChar,chCurrentSecondChar);
		char lastChar = getNextChar(chCurrentSecondChar);
		return Character.toString(firstChar) + lastChar;
	}

	private String generateNextSequenceCodeWithThreeChar(String strLatestGeneratedSeqCode) {
		
		char chCurrentFirstChar = strLatestGeneratedSeqCode.charAt(0);
		char chCurrentSecondChar = strLatestGeneratedSeqCode.charAt(1);
		char chCurrentThirdChar = strLatestGeneratedSeqCode.charAt(2);
		
		// For "A99" both trailing characters are '9', so the first becomes 'B' and the result is
		// "BAA". For "AZ9" only the last is '9', so the second advances and the result is "A0A".
		char firstChar = getLastDigitChangeChar(chCurrentFirstChar,chCurrentSecondChar, chCurrentThirdChar);
		char secondChar = getLastDigitChangeChar(chCurrentSecondChar, chCurrentThirdChar);
		char lastChar = getNextChar(chCurrentThirdChar);
		return Character.toString(firstChar) + secondChar + lastChar;
	}
	private String generateNextSequenceCodeWithFourChar(String strLatestGeneratedSeqCode) {
		
		char chCurrentFirstChar = strLatestGeneratedSeqCode.charAt(0);
		char chCurrentSecondChar = strLatestGeneratedSeqCode.charAt(1);
		char chCurrentThirdChar = strLatestGeneratedSeqCode.charAt(2);
		char chCurrentFourthChar = strLatestGeneratedSeqCode.charAt(3);
		
		// Every position is derived from the unchanged input characters, so the order of these
		// calls does not matter. For "A999" the first advances to B and the rest wrap, giving
		// "BAAA".
		char firstChar = getLastDigitChangeChar(chCurrentFirstChar,chCurrentSecondChar, chCurrentThirdChar, chCurrentFourthChar);
		char secondChar = getLastDigitChangeChar(chCurrentSecondChar, chCurrentThirdChar, chCurrentFourthChar);
		char thirdChar = getLastDigitChangeChar(chCurrentThirdChar, chCurrentFourthChar);
		char lastChar = getNextChar(chCurrentFourthChar);
		return Character.toString(firstChar) + secondChar + thirdChar+ lastChar;
	}
	private String generateNextSequenceCodeWithFiveChar(String strLatestGeneratedSeqCode) {
		
		char chCurrentFirstChar = strLatestGeneratedSeqCode.charAt(0);
		char chCurrentSecondChar = strLatestGeneratedSeqCode.charAt(1);
		char chCurrentThirdChar = strLatestGeneratedSeqCode.charAt(2);
		char chCurrentFourthChar = strLatestGeneratedSeqCode.charAt(3);
		char chCurrentFifthChar = strLatestGeneratedSeqCode.charAt(4);
		
		// For "AB999" the first stays A because B is not '9', the second advances to C, and the
		// three '9's wrap, giving "ACAAA".
		char firstChar = getLastDigitChangeChar(chCurrentFirstChar,chCurrentSecondChar, chCurrentThirdChar, chCurrentFourthChar, chCurrentFifthChar);
		char secondChar = getLastDigitChangeChar(chCurrentSecondChar, chCurrentThirdChar, chCurrentFourthChar, chCurrentFifthChar);
		char thirdChar = getLastDigitChangeChar(chCurrentThirdChar, chCurrentFourthChar, chCurrentFifthChar);
		char fourthChar = getLastDigitChangeChar(chCurrentFourthChar, chCurrentFifthChar);
		char lastChar = getNextChar(chCurrentFifthChar);
		return Character.toString(firstChar) + secondChar + thirdChar+ fourthChar +lastChar;
	}
	private String generateNextSequenceCodeWithSixChar(String strLatestGeneratedSeqCode) {
		
		char chCurrentFirstChar = strLatestGeneratedSeqCode.charAt(0);
		char chCurrentSecondChar = strLatestGeneratedSeqCode.charAt(1);
		char chCurrentThirdChar = strLatestGeneratedSeqCode.charAt(2);
		char chCurrentFourthChar = strLatestGeneratedSeqCode.charAt(3);
		char chCurrentFifthChar = strLatestGeneratedSeqCode.charAt(4);
		char chCurrentSixthChar = strLatestGeneratedSeqCode.charAt(5);
		
		char firstChar = getLastDigitChangeChar(chCurrentFirstChar,chCurrentSecondChar, chCurrentThirdChar, chCurrentFourthChar, chCurrentFifthChar, chCurrentSixthChar);
		char secondChar = getLastDigitChangeChar(chCurrentSecondChar, chCurrentThirdChar, chCurrentFourthChar, chCurrentFifthChar, chCurrentSixthChar);
		char thirdChar = getLastDigitChangeChar(chCurrentThirdChar, chCurrentFourthChar, chCurrentFifthChar, chCurrentSixthChar);
		char fourthChar = getLastDigitChangeChar(chCurrentFourthChar, chCurrentFifthChar, chCurrentSixthChar);
		char fifthChar = getLastDigitChangeChar(chCurrentFifthChar, chCurrentSixthChar);
		char lastChar = getNextChar(chCurrentSixthChar);
		return Character.toString(firstChar) + secondChar + thirdChar+ fourthChar + fifthChar +lastChar;
	}
	

	/*
	 * 	Returns the character following the given one in the sequence; '9' wraps around to 'A'.
	 */
	private char getNextChar(char current) {
		final char nextChar ;
		if(isCharLastDigit(current)) {
			nextChar = firstDigit;
		} else {
			// This is an index lookup plus one; for example, 'Z' at index 25 gives '0' at index
			// 26.
			nextChar = strSequenceCodeCharacters.charAt(strSequenceCodeCharacters.indexOf(current) + 1); 
		}
		return nextChar;
	}
	
	/**
	 * This is the carry rule for the position just left of the last one: it advances when the last
	 * character is '9' and is otherwise returned unchanged.
	 */
	private char getLastDigitChangeChar(char currentChar, char lastDigitChar) {
		return (isCharLastDigit(lastDigitChar) ? getNextChar(currentChar) : currentChar );
	}
	
	/**
	 * The longer overloads extend the same rule: the current position advances only when every
	 * character passed after it is '9', which is exactly when all lower positions wrap together.
	 */
	private char getLastDigitChangeChar(char currentChar, char secondLastChar, char lastDigitChar) {
		return (isCharLastDigit(secondLastChar) && isCharLastDigit(lastDigitChar) ? getNextChar(currentChar) : currentChar );
	}
	
	private char getLastDigitChangeChar(char currentChar, char thirdLast, char secondLastChar, char lastDigitChar) {
		return (isCharLastDigit(thirdLast) && isCharLastDigit(secondLastChar) && isCharLastDigit(lastDigitChar) ? getNextChar(currentChar) : currentChar );
	}
	
	private char getLastDigitChangeChar(char currentChar, char fourthLast, char thirdLast, char secondLastChar, char lastDigitChar) {
		return (isCharLastDigit(fourthLast) && isCharLastDigit(thirdLast) && isCharLastDigit(secondLastChar) && isCharLastDigit(lastDigitChar) ? getNextChar(currentChar) : currentChar );
	}
	private char getLastDigitChangeChar(char currentChar, char fifthLast, char fourthLast, char thirdLast, char secondLastChar, char lastDigitChar) {
		return (isCharLastDigit(fifthLast) && isCharLastDigit(fourthLast) && isCharLastDigit(thirdLast) && isCharLastDigit(secondLastChar) && isCharLastDigit(lastDigitChar) ? getNextChar(currentChar) : currentChar );
	}
	
	private boolean isCharLastDigit(char currentChar) {
		return currentChar == lastDigit;
	}
	/**
	 * For example ('9', 3) gives "999" and ('A', 4) gives "AAAA".
	 */
	private String getDigitInString(char digit, int length) {
		// A length of 1 or less returns the single character, because the loop appends the digit
		// length-1 times.
		String constStr = Character.toString(digit) ;
		for(int i = 1; i < length; i++) {
			constStr = constStr + digit;
		}
		return constStr;
	}
}
