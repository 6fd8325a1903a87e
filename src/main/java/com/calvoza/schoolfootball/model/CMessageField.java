/*
 * Stores one name/value pair attached to a message, kept in GPS_MessageField and linked to its
 * message through GPS_Message_id. A pair can be built from a one-entry JSON object, passed through
 * a Parcel, and inserted, updated or deleted in SQLite like the other model objects.
 */
package com.calvoza.schoolfootball.model;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public  class CMessageField extends CBaseObject implements Parcelable
{
    /**
     * The order here must match createFromParcel exactly: the base fields, then the message id,
     * Name and Val.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Id.toString());
        dest.writeLong(this.Created.getTime());
        dest.writeString(this.Creator.toString());
        dest.writeLong(this.Updated.getTime());
        dest.writeString(this.Updator.toString());

        dest.writeString(this.GPS_Message_id.toString());
        dest.writeString(this.Name);
        dest.writeString(this.Val);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<CMessageField> CREATOR = new Parcelable.Creator<CMessageField>() {
        public CMessageField createFromParcel(Parcel source) {
            CMessageField feed = new CMessageField();
            feed.Id = UUID.fromString(source.readString());
            feed.Created = new Date(source.readLong());
            feed.Creator = UUID.fromString(source.readString());
            feed.Updated = new Date(source.readLong());
            feed.Updator = UUID.fromString(source.readString());

            feed.GPS_Message_id = UUID.fromString(source.readString());
            feed.Name = source.readString();
            feed.Val = source.readString();
            return feed;
        }

        public CMessageField[] newArray(int size) {
            return new CMessageField[size];
        }
    };


	public UUID GPS_Message_id;
	public String Name;		
	public String Val;


    public CMessageField(){

    }
	/**
	 * Takes the first key the JSON iterator yields as Name and that key's string value as Val,
	 * ignoring any other keys; {"score":"3"} gives Name score and Val 3. Id is a fresh random UUID
	 * and GPS_Message_id is left null, so the caller has to set it to link the row to a message.
	 * An empty object makes keys.next() throw NoSuchElementException, which this catch does not
	 * handle.
	 */
	public CMessageField(JSONObject jsonobj){
		try {
			this.Id = UUID.randomUUID();
			Iterator<?> keys = jsonobj.keys();
			this.Name = keys.next().toString();
			this.Val = jsonobj.getString(Name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    @Override
	  public  Boolean AddNewPO(){
			try
			{
				String sSql="insert into GPS_MessageField(Id,GPS_Message_id,Name,Val,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?,?)";
				SQLiteDatabase db = Ctx.getWritableDatabase();
				db.execSQL(sSql, new Object[]{      							
						this.Id, 				
						this.GPS_Message_id, 				
						this.Name, 				
						this.Val, 				
						this.Created.getTime(),
						this.Creator, 				
						this.Updated.getTime(), 				
						this.Updator				
				});
			}
			catch(Exception e)
			{
				return false;
			}
			return true;
	  }

	  @Override
	  public  Boolean UpdatePO(){		
		try
		{
			// Only Name, Val and the update stamp change; the message link and Created keep their
			// inserted values.
			String sSql="update GPS_MessageField set Name=?,Val=?,Updated=?,Updator=? where Id=?";
			SQLiteDatabase db = Ctx.getWritableDatabase();
			db.execSQL(sSql, new Object[]{ 
									
					this.Name, 				
					this.Val, 				
					this.Updated.getTime(), 				
					this.Updator, 				
					this.Id				
			});
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	  }
	  @Override
	  public  Boolean DeletePO(){		
		try
		{
			String sSql="delete from GPS_MessageField where Id=?";
			SQLiteDatabase db = Ctx.getWritableDatabase();
			db.execSQL(sSql, new Object[]{ 
									
					this.Id				
			});
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	  }
}
