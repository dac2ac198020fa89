/*
 * Plain holder for one diary row, with a timestamp, a type number, a payload string and an upload
 * flag, plus getters and setters that check nothing.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch01;

public class DiaryData01
{
	private long _time = 0;
	private int _type = 0;
	/**
	 * Empty by default, so a reader that never calls setData still yields non-null data.
	 */
	private String _data = "";
	private boolean _upload = false;

	public DiaryData01(){}

	public DiaryData01(long time, int type, String data, boolean upload){
		_time = time;
		_type = type;
		_data = data;
		_upload = upload;
	}

	public long getTime()
	{
		return _time;
	}

	public void setTime(long time)
	{
		this._time = time;
	}

	public int getType()
	{
		return _type;
	}

	public void setType(int type)
	{
		this._type = type;
	}

	public String getData()
	{
		return _data;
	}

	public void setData(String data)
	{
		this._data = data;
	}

	public boolean getIsUpload(){
		return _upload;
	}

	public void setIsUpload(boolean isUpload) {
		this._upload = isUpload;
	}
}
