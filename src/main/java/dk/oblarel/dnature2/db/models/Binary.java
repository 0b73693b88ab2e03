/*
 * Maps a row of the Binary table: a stored file's metadata, an optional text form, a byte-array
 * payload, a modification time and a force-download flag. The class is abstract, so rows are read
 * through concrete subclasses that inherit these columns.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Binary")
public abstract class Binary {
    
    /**
     * Matches the ForceDownload column name, for queries that filter on that flag.
     */
    public static final String COL_FORCE_DOWNLOAD = "ForceDownload";
    
    /**
     * The id is assigned by callers rather than generated; DAO updates and deletes match on it.
     */
    @DatabaseField(id = true, columnName = "Id")
    protected int _id;

    @DatabaseField(columnName="Data")
    protected String _data;

    @DatabaseField(columnName="MimeType")
    protected String _mimetype;
    
    @DatabaseField(columnName="TypeEnum")
    protected int _typeenum;
    
    /**
     * Stored as text in this fixed format; year first with zero-padded parts, so text order in the
     * column equals time order.
     */
    @DatabaseField(columnName="Modified", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    protected Date _modified;

   @DatabaseField(columnName="ForceDownload")
   protected boolean _forceDownload;
   
   /**
    * Stored as a blob, so the whole array is read each time the row is loaded.
    */
   @DatabaseField(columnName="BinaryData", dataType = DataType.BYTE_ARRAY)
   protected byte[] _binarydata;
   
    public int getId()
    {
        return _id;
    }
    
    public void setId(int id)
    {
        this._id = id;
    }
    public String getData()
    {
        return _data;
    }
    
    public void setData(String data)
    {
        _data = data;
    }

    public String getMimeType()
    {
        return _mimetype;
    }
    
    public void setMimeType(String mimeType)
    {
        _mimetype = mimeType;
    }

    public int getTypeEnum()
    {
        return _typeenum;
    }
    
    public void setTypeEnum(int typeEnum)
    {
        _typeenum = typeEnum;
    }    
   
    public Date getModified()
    {
        return _modified;
    }
    
    public void setModified(Date date)
    {
        _modified = date;
    }
    
    public boolean isForcedDownload()
    {
       return _forceDownload;
    }
}
