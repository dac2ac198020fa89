/*
 * Holds one mutable stage code for a Bluetooth read/write exchange, normally one of the int
 * constants below; a new holder and resetStage both leave it at STAGE_NONE.
 */
package com.teltario.mbsw.vivowatch_2.service.lib.bluetooth;

public class ActionStage {

	/* the initial stage */
	public static final int STAGE_INIT			   		= 0x0000;                                    
	public static final int STAGE_WRITE_START        	= 0x0001;                                    
	public static final int STAGE_READ_START          	= 0x0002;                                    
	public static final int STAGE_WRITE_NEXT          	= 0x0003;                                    
	public static final int STAGE_READ_ACK            	= 0x0004;     
	public static final int STAGE_WRITE_END           	= 0x0005;
	public static final int STAGE_READ_END            	= 0x0006;
	public static final int STAGE_READ_RESET          	= 0x0007;
	public static final int STAGE_WRITE_FAIL          	= 0x0008;    
	public static final int STAGE_WRITE_LAST_PACKET   	= 0x0009;
	public static final int STAGE_WRITE_UPDATE        	= 0x0010;
	public static final int STAGE_NONE                	= 0x0085;
	
	private int mStage = STAGE_NONE;
	
	/**
	 * Package-private, so only classes in this bluetooth package can create a holder.
	 */
	ActionStage()
	{
		this.mStage = STAGE_NONE;
	}
	
	public int getStage()
	{
		return mStage;
	}
	
	public void setStage(int stage)
	{
		// Any int is accepted; nothing checks that it is one of the constants.
		this.mStage = stage;
	}

	public void resetStage() {
		mStage = STAGE_NONE;
	}
}
