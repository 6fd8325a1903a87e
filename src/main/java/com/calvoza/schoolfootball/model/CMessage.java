/*
 * Holds one received message for the current user, maps it to a row in GPS_Message, and can be
 * passed between Android components as a Parcelable. Messages arrive as JSON through the
 * two-argument constructor, start unread, and are inserted, updated or deleted in SQLite by the PO
 * methods; the key/value fields belonging to a message are loaded on demand through
 * GetMessageFieldMgr.
 */
package com.calvoza.schoolfootball.model;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.calvoza.schoolfootball.common.CGlobal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CMessage extends   CBaseObject implements  Parcelable
{
    // 类型
    public int Type = 0;
    /**
     * Status values held in IsRead: 0 unread, 1 read, 2 sending, 3 failed.
     */
    public final static int UnRead = 0;
    public final static int Isread = 1;
    public final static int Sending = 2;
    public final static int Faild = 3;

    public UUID B_User_id;
    public String Code;
    public String Content;
    public int IsRead;


    /**
     * Fills the message from a JSON object with keys created, id, code and msg. A created value
     * that fails to parse is only logged and leaves Created unset; a missing key throws
     * JSONException, which is caught and stops the remaining assignments, so the object can be
     * left half filled. B_User_id is taken from the current CGlobal.m_User.
     */
    public CMessage(JSONObject jsonobj, int Type) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                this.Created = df.parse(jsonobj.getString("created"));
                Log.i("Time","收到的消息---"+String.valueOf(this.Created.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            this.Id = UUID.fromString(jsonobj.getString("id"));
            this.B_User_id = CGlobal.m_User.Id;
            this.Code = jsonobj.getString("code");
            this.Content = jsonobj.getString("msg");
            this.IsRead = UnRead;
            this.Type = Type;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CMessage() {

    }

    /**
     * Fields are written in a fixed order that createFromParcel reads back in exactly the same
     * order, so any added field must go in the same position in both. Type is not written, so a
     * message rebuilt from a parcel has Type 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Id.toString());
        dest.writeLong(this.Created.getTime());
        dest.writeString(this.Creator.toString());
        dest.writeLong(this.Updated.getTime());
        dest.writeString(this.Updator.toString());

        dest.writeString(this.B_User_id.toString());
        dest.writeString(this.Code.toString());
        dest.writeString(this.Content);
        dest.writeInt(this.IsRead);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CMessage> CREATOR = new Parcelable.Creator<CMessage>() {
        public CMessage createFromParcel(Parcel source) {
            CMessage feed = new CMessage();
            feed.Id = UUID.fromString(source.readString());
            feed.Created = new Date(source.readLong());
            feed.Creator = UUID.fromString(source.readString());
            feed.Updated = new Date(source.readLong());
            feed.Updator = UUID.fromString(source.readString());

            feed.B_User_id = UUID.fromString(source.readString());
            feed.Code = source.readString();
            feed.Content = source.readString();
            feed.IsRead = source.readInt();
            return feed;
        }

        public CMessage[] newArray(int size) {
            return new CMessage[size];
        }
    };


    // 获取属性管理器
    private CMessageFieldMgr messageFieldMgr;
    /**
     * Creates the field manager once, loads the rows whose GPS_Message_id equals this message's
     * Id, and registers it under GPS_MessageField. Later calls return the cached manager without
     * reloading, so rows written to the table after the first call are not picked up here.
     */
    public CMessageFieldMgr GetMessageFieldMgr()
    {
          if (messageFieldMgr == null)
        {
            messageFieldMgr = new CMessageFieldMgr();
            messageFieldMgr.Ctx = this.Ctx;
            messageFieldMgr.m_Parent = this;
            String sWhere=String.format(" GPS_Message_id='%s'",this.Id.toString());
            messageFieldMgr.Load(sWhere,false);
            this.m_sortSubObjectMgr.put("GPS_MessageField", messageFieldMgr);
        }

        return messageFieldMgr;
    }

    @Override
    public  Boolean AddNewPO(){
		try
		{
			// UUID arguments are bound through their toString text form and dates go in as epoch
			// milliseconds. Any SQL error is swallowed and reported only as false.
			String sSql="insert into GPS_Message(Id,Type,B_User_id,Code,Content,IsRead,Created,Creator,Updated,Updator) values (?,?,?,?,?,?,?,?,?,?)";
			SQLiteDatabase db = Ctx.getWritableDatabase();
			db.execSQL(sSql, new Object[]{      							
					this.Id, 				
					this.Type, 				
					this.B_User_id, 				
					this.Code, 				
					this.Content, 				
					this.IsRead, 				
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
			// Type and Creator keep their inserted values; the row is located by Id.
			String sSql="update GPS_Message set  B_User_id=?,Code=?,Content=?,IsRead=?,Created=?,Updated=?,Updator=? where Id=?";
			SQLiteDatabase db = Ctx.getWritableDatabase();
			db.execSQL(sSql, new Object[]{ 
									
					this.B_User_id, 				
					this.Code, 				
					this.Content, 				
					this.IsRead, 				
					this.Created.getTime(), 				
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
			String sSql="delete from GPS_Message where Id=?";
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
