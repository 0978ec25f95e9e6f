/*
 * Stand-in for the expression error of the X2 page engine (com.i2.x2, another page engine that no
 * registry serves).
 */
package com.i2.x2.expression;

/**
 * A value of the execution context could not be found or evaluated.
 */
public class EvaluationException extends Exception
{
	public EvaluationException(String message)
	{
		super(message);
	}
}
