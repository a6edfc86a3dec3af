/*
 * Describes one bucket as a Tars struct: name, business attributes, creation and modification
 * times, eauth, access URL, referer, cname and black-referer lists, path, type, video settings, a
 * reserved string map and two source URLs. writeTo encodes the fifteen fields under tags 1 to 15,
 * and readFrom decodes the same tags. readFrom draws on the static cache_ templates to know the
 * list, map and video struct types. Many of these fields also appear in the creation request, but
 * with different tag numbers: refers is tag 4 there and tag 7 here. A change to one layout
 * therefore does not carry over to the other.
 */
package FileCloud;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;
import com.qq.tars.protocol.util.TarsDisplayer;
import com.qq.tars.protocol.util.TarsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class BucketInfo extends TarsStructBase implements Cloneable {
    /**
     * Strings default to empty and numbers to zero. refers, cnames, video_info, reserved_attrs and
     * blackrefers start as null, so writeTo omits them until they are set.
     */
    public BucketInfo() {
      this.name = "";
      this.biz_attr = "";
      this.ctime = 0L;
      this.mtime = 0L;
      this.eauth = 0;
      this.access_url = "";
      this.refers = null;
      this.cnames = null;
      this.path = "";
      this.bucket_type = 0;
      this.video_info = null;
      this.reserved_attrs = null;
      this.blackrefers = null;
      this.source_url = "";
      this.inner_source_url = "";
    }

    /**
     * The arguments overwrite the defaults in declaration order. Collections and the video struct
     * are kept by reference, and null arguments are stored as null and skipped when encoding.
     */
    public BucketInfo(String name, String biz_attr, long ctime, long mtime, int eauth, String access_url, ArrayList<String> refers, ArrayList<String> cnames, String path, int bucket_type, BucketVideoInfo video_info, Map<String, String> reserved_attrs, ArrayList<String> blackrefers, String source_url, String inner_source_url) {
      this.name = "";
      this.biz_attr = "";
      this.ctime = 0L;
      this.mtime = 0L;
      this.eauth = 0;
      this.access_url = "";
      this.refers = null;
      this.cnames = null;
      this.path = "";
      this.bucket_type = 0;
      this.video_info = null;
      this.reserved_attrs = null;
      this.blackrefers = null;
      this.source_url = "";
      this.inner_source_url = "";
      this.name = name;
      this.biz_attr = biz_attr;
      this.ctime = ctime;
      this.mtime = mtime;
      this.eauth = eauth;
      this.access_url = access_url;
      this.refers = refers;
      this.cnames = cnames;
      this.path = path;
      this.bucket_type = bucket_type;
      this.video_info = video_info;
      this.reserved_attrs = reserved_attrs;
      this.blackrefers = blackrefers;
      this.source_url = source_url;
      this.inner_source_url = inner_source_url;
    }

    public String className() {
      return "FileCloud.BucketInfo";
    }
    public String fullClassName() {
      return "FileCloud.BucketInfo";
    }

    /**
     * Returns the inherited clone. This body copies none of the lists, the map or video_info.
     */
    public Object clone() {
      Object o = null;
      try {
        o = super.clone();
      } catch (CloneNotSupportedException ex) {
        assert false;
      }
      return o;
    }

    public void display(StringBuilder _os, int _level) {
      TarsDisplayer _ds = new TarsDisplayer(_os, _level);
      _ds.display(this.name, "name");
      _ds.display(this.biz_attr, "biz_attr");
      _ds.display(this.ctime, "ctime");
      _ds.display(this.mtime, "mtime");
      _ds.display(this.eauth, "eauth");
      _ds.display(this.access_url, "access_url");
      _ds.display(this.refers, "refers");
      _ds.display(this.cnames, "cnames");
      _ds.display(this.path, "path");
      _ds.display(this.bucket_type, "bucket_type");
      _ds.display(this.video_info, "video_info");
      _ds.display(this.reserved_attrs, "reserved_attrs");
      _ds.display(this.blackrefers, "blackrefers");
      _ds.display(this.source_url, "source_url");
      _ds.display(this.inner_source_url, "inner_source_url");
    }

    /**
     * Writes all fifteen values unnamed in field order. Only the final call passes false, so no
     * separator trails inner_source_url.
     */
    public void displaySimple(StringBuilder _os, int _level) {
      TarsDisplayer _ds = new TarsDisplayer(_os, _level);
      _ds.displaySimple(this.name, true);
      _ds.displaySimple(this.biz_attr, true);
      _ds.displaySimple(this.ctime, true);
      _ds.displaySimple(this.mtime, true);
      _ds.displaySimple(this.eauth, true);
      _ds.displaySimple(this.access_url, true);
      _ds.displaySimple(this.refers, true);
      _ds.displaySimple(this.cnames, true);
      _ds.displaySimple(this.path, true);
      _ds.displaySimple(this.bucket_type, true);
      _ds.displaySimple(this.video_info, true);
      _ds.displaySimple(this.reserved_attrs, true);
      _ds.displaySimple(this.blackrefers, true);
      _ds.displaySimple(this.source_url, true);
      _ds.displaySimple(this.inner_source_url, false);
    }

    /**
     * Two bucket descriptions are equal only when all fifteen fields, including the collections
     * and nested video struct, match through TarsUtil.equals. A null argument yields false.
     */
    public boolean equals(Object o) {
      if (o == null) {
        return false;
      }

      BucketInfo t = (BucketInfo) o;
      return TarsUtil.equals(this.name, t.name)
        && TarsUtil.equals(this.biz_attr, t.biz_attr)
        && TarsUtil.equals(this.ctime, t.ctime)
        && TarsUtil.equals(this.mtime, t.mtime)
        && TarsUtil.equals(this.eauth, t.eauth)
        && TarsUtil.equals(this.access_url, t.access_url)
        && TarsUtil.equals(this.refers, t.refers)
        && TarsUtil.equals(this.cnames, t.cnames)
        && TarsUtil.equals(this.path, t.path)
        && TarsUtil.equals(this.bucket_type, t.bucket_type)
        && TarsUtil.equals(this.video_info, t.video_info)
        && TarsUtil.equals(this.reserved_attrs, t.reserved_attrs)
        && TarsUtil.equals(this.blackrefers, t.blackrefers)
        && TarsUtil.equals(this.source_url, t.source_url)
        && TarsUtil.equals(this.inner_source_url, t.inner_source_url);
    }

    public int hashCode() {
      int _ret = 0;
      try 
      {
        throw new Exception("Need define key first!");
      } 
      catch (Exception ex) 
      {
        ex.printStackTrace();
      }
      return _ret;
    }

    /**
     * Each of the fifteen tags is optional. ctime, mtime, eauth and bucket_type pass their current
     * values as fallbacks. refers, cnames and blackrefers use String-list templates,
     * reserved_attrs uses a String-map template, and video_info uses a BucketVideoInfo template.
     */
    public void readFrom(TarsInputStream _is) {
      this.name = _is.readString(1, false);
      this.biz_attr = _is.readString(2, false);
      this.ctime = _is.read(this.ctime, 3, false);
      this.mtime = _is.read(this.mtime, 4, false);
      this.eauth = _is.read(this.eauth, 5, false);
      this.access_url = _is.readString(6, false);
      this.refers = (ArrayList) _is.read(cache_refers, 7, false);
      this.cnames = (ArrayList) _is.read(cache_cnames, 8, false);
      this.path = _is.readString(9, false);
      this.bucket_type = _is.read(this.bucket_type, 10, false);
      this.video_info = (BucketVideoInfo) _is.read(cache_video_info, 11, false);
      this.reserved_attrs = (Map) _is.read(cache_reserved_attrs, 12, false);
      this.blackrefers = (ArrayList) _is.read(cache_blackrefers, 13, false);
      this.source_url = _is.readString(14, false);
      this.inner_source_url = _is.readString(15, false);
    }

    /**
     * ctime, mtime, eauth and bucket_type are always emitted, while each String, list, map and
     * struct field is emitted only when non-null. For example, a default instance writes tags 1,
     * 2, 3, 4, 5, 6, 9, 10, 14 and 15, and skips 7, 8, 11, 12 and 13.
     */
    public void writeTo(TarsOutputStream _os) {
      if (this.name != null) {
        _os.write(this.name, 1);
      }
      if (this.biz_attr != null) {
        _os.write(this.biz_attr, 2);
      }
      _os.write(this.ctime, 3);
      _os.write(this.mtime, 4);
      _os.write(this.eauth, 5);
      if (this.access_url != null) {
        _os.write(this.access_url, 6);
      }
      if (this.refers != null) {
        _os.write(this.refers, 7);
      }
      if (this.cnames != null) {
        _os.write(this.cnames, 8);
      }
      if (this.path != null) {
        _os.write(this.path, 9);
      }
      _os.write(this.bucket_type, 10);
      if (this.video_info != null) {
        _os.write(this.video_info, 11);
      }
      if (this.reserved_attrs != null) {
        _os.write(this.reserved_attrs, 12);
      }
      if (this.blackrefers != null) {
        _os.write(this.blackrefers, 13);
      }
      if (this.source_url != null) {
        _os.write(this.source_url, 14);
      }
      if (this.inner_source_url != null) {
        _os.write(this.inner_source_url, 15);
      }
    }

    public String getName() {
      return this.name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getBiz_attr() {
      return this.biz_attr;
    }

    public void setBiz_attr(String biz_attr) {
      this.biz_attr = biz_attr;
    }

    public long getCtime() {
      return this.ctime;
    }

    public void setCtime(long ctime) {
      this.ctime = ctime;
    }

    public long getMtime() {
      return this.mtime;
    }

    public void setMtime(long mtime) {
      this.mtime = mtime;
    }

    public int getEauth() {
      return this.eauth;
    }

    public void setEauth(int eauth) {
      this.eauth = eauth;
    }

    public String getAccess_url() {
      return this.access_url;
    }

    public void setAccess_url(String access_url) {
      this.access_url = access_url;
    }

    /**
     * Returns the stored list rather than a copy, so changes made through it alter what writeTo
     * encodes at tag 7.
     */
    public ArrayList<String> getRefers() {
      return this.refers;
    }

    public void setRefers(ArrayList<String> refers) {
      this.refers = refers;
    }

    public ArrayList<String> getCnames() {
      return this.cnames;
    }

    public void setCnames(ArrayList<String> cnames) {
      this.cnames = cnames;
    }

    public String getPath() {
      return this.path;
    }

    public void setPath(String path) {
      this.path = path;
    }

    public int getBucket_type() {
      return this.bucket_type;
    }

    public void setBucket_type(int bucket_type) {
      this.bucket_type = bucket_type;
    }

    public BucketVideoInfo getVideo_info() {
      return this.video_info;
    }

    public void setVideo_info(BucketVideoInfo video_info) {
      this.video_info = video_info;
    }

    public Map<String, String> getReserved_attrs() {
      return this.reserved_attrs;
    }

    public void setReserved_attrs(Map<String, String> reserved_attrs) {
      this.reserved_attrs = reserved_attrs;
    }

    public ArrayList<String> getBlackrefers() {
      return this.blackrefers;
    }

    public void setBlackrefers(ArrayList<String> blackrefers) {
      this.blackrefers = blackrefers;
    }

    public String getSource_url() {
      return this.source_url;
    }

    public void setSource_url(String source_url) {
      this.source_url = source_url;
    }

    public String getInner_source_url() {
      return this.inner_source_url;
    }

    public void setInner_source_url(String inner_source_url) {
      this.inner_source_url = inner_source_url;
    }

    static int cache_eauth = 0;
    /**
     * These static templates are shared by all instances. readFrom passes them to describe the
     * types at tags 7, 8, 11, 12 and 13. The single String element in each list marks its element
     * type.
     */
    static ArrayList<String> cache_refers = new ArrayList<String>();
    static {
      cache_refers.add("");
    }
    static ArrayList<String> cache_cnames = new ArrayList<String>();
    static {
      cache_cnames.add("");
    }
    static int cache_bucket_type = 0;
    /**
     * A default-constructed BucketVideoInfo whose class tells the decoder which struct to build
     * for tag 11.
     */
    static BucketVideoInfo cache_video_info = new BucketVideoInfo();
    /**
     * One String-to-String entry gives the decoder the key and value types for tag 12.
     */
    static Map<String, String> cache_reserved_attrs = new HashMap<String, String>();
    static {
      cache_reserved_attrs.put("", "");
    }
    static ArrayList<String> cache_blackrefers = new ArrayList<String>();
    static {
      cache_blackrefers.add("");
    }
    /**
     * readFrom and writeTo access these public fields directly. The accessors above neither copy
     * nor validate what they store.
     */
    public String name;
    public String biz_attr;
    public long ctime;
    public long mtime;
    public int eauth;
    public String access_url;
    public ArrayList<String> refers;
    public ArrayList<String> cnames;
    public String path;
    public int bucket_type;
    public BucketVideoInfo video_info;
    public Map<String, String> reserved_attrs;
    public ArrayList<String> blackrefers;
    public String source_url;
    public String inner_source_url;
}
