package com.ralroren.iradar.map.utils;

/**
 * <code>LowPassFilter</code> filters input values with a weight. A jump larger
 * than the jump difference resets the filter to the new input.
 * 
 */
public class LowPassFilter {
  private float[] mInput;
  private float[] mOutput;
  private int mSize;
  private float mWeight;
  private float mJumpDiff;

  /**
   * Initialise the LowPassFilter class.
   * 
   * @param size
   *          Number of values kept by the filter.
   * @param weight
   *          Weight of a new input against the previous output.
   * @param jumpDiff
   *          Difference above which the filter is reset.
   */
  public LowPassFilter(int size, float weight, float jumpDiff) {
    mInput = new float[size];
    mOutput = new float[size];
    mSize = size;
    mWeight = weight;
    mJumpDiff = jumpDiff;
    reset(0);
  }

  /**
   * Add input and gives filtered output value.
   * 
   * @param input
   *          Input value.
   * @return Filtered output.
   */
  public float lowPass(float input)
  {    
    // Compares against the newest stored input. The constructor fills the filter with 0, so a
    // first input further than mJumpDiff from 0 resets it at once. Size must be at least 1,
    // because slot mSize - 1 is read.
    float diff = Math.abs(mInput[mSize - 1] - input);
    if(diff > mJumpDiff)
    {
      reset(input);
    }
    addInput(input);  
    // Slot 0 keeps its shifted output. Each later slot moves toward its input by mWeight. Example:
    // weight 0.5, previous output 0, input 10 gives output 5.
    for(int i = 1; i < mSize; i++)
    {
      mOutput[i] = mOutput[i - 1] + mWeight * ( mInput[i] - mOutput[i - 1]);
    }
     
    return mOutput[mSize - 1];
  }

  /**
   * Setting both arrays makes the next output equal to value, with no ramp.
   */
  public void reset(float value)
  {
    for(int i = 0; i < mSize; i++)
    {  
      mInput[i] = value;
      mOutput[i] = value;
    }
  }
  
  /**
   * Shifts both arrays left by one slot and drops the oldest pair.
   */
  private void addInput(float input)
  {
    for(int i=1;i<mSize; i++)
    {
      mInput[i-1] = mInput[i];
      mOutput[i-1] = mOutput[i];
    }
    mInput[mSize-1] = input;
  }
  
  public void setJumpDiff(float jumpDiff)
  {
    mJumpDiff = jumpDiff;
  }
}
