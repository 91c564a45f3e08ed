package com.dorneRa.map.utils;

/**
 * Smooths a stream of floats over a sliding window of size values. Weight 1 makes the output
 * follow the input exactly, and smaller weights smooth more.
 */
public class LowPassFilter 
{

	private int mSize;//mSize of the input and output sequence should be same
	
	private float[] mInput;//Input Sequence
	private float[] mOutput;//Output Sequence
	private float mWeight;//Weight will be used to adjust the result 
	private float mJumpDiff;//Jump will determine if the sequences need to be reset to the current input
	
	public LowPassFilter(int size, float weight, float jumpDiff) 
	{
		// Size must be at least 1. With size 0, lowPass reads index -1 and throws.
		mInput = new float[size];
		mOutput = new float[size];
		
		this.mSize = size;
		this.mWeight = weight;
		this.mJumpDiff = jumpDiff;
		
		// The first lowPass call compares against 0, so a first input farther than jumpDiff from 0
		// seeds every slot instead of ramping up from 0.
		reset(0);//Reset all values to Zero
	}
	/**
	 * Process the input number and return the final value
	 * **/
	public float lowPass(float num)
	{
		//Check the recent value in the input sequence which is at tail
		//If it differs from num by more than the jumpDiff then reset values to num
		if (Math.abs(mInput[mSize - 1] - num) > mJumpDiff) 
		{
		    reset(num);
		    //Fill mInput array with the num (current input)
		}
		addInput(num);
		
		// With size 2, weight 0.5 and all zeros, input 10 gives 0 + 0.5*(10-0) = 5. A second 10
		// gives 5 + 0.5*(10-5) = 7.5.
		for (int i = 1; i < mSize; i++) 
		{
			//Formula: mOutput[i] = alpha * mInput[i] + mOutput[i - 1] - (alpha * mOutput[i - 1]) 
			mOutput[i] = mOutput[i - 1] + ((mWeight) * (mInput[i] - mOutput[i - 1]));//Store
		}
		//Return the last output sequence value
		return mOutput[mSize - 1];//OutPut Sequence
	}
	
	/**
	 * Reset all input and output sequence values to some value
	 * **/
	public void reset(float value)
	{
		for (int i = 0; i < mSize; i++) 
		{
			mInput[i] = value;
			mOutput[i] = value;
	    }
	}
	
	/**
	 * Add input values in shifting way
	 * **/
	private void addInput(float input) 
	{
        for (int i = 1; i < mSize; i++) 
        {
        	mInput[i - 1] = mInput[i];
        	// Outputs shift with the inputs, so mOutput[0] keeps the previous smoothed value as
        	// the seed for the recurrence.
        	mOutput[i - 1] = mOutput[i];
        }
        //Store the new input at index (size - 1)
        mInput[mSize - 1] = input;
    }
    
	/**
	 * To set Jump Value
	 * **/
    public void setJumpDiff(float jump)
    {
    	mJumpDiff = jump;
    }
    
}
