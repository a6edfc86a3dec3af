/*
 * Carries a bucket-creation request as a Tars struct: an auth struct, a path, business attributes,
 * an eauth integer, referer, cname and black-referer string lists, a bucket type, video settings
 * and a reserved string map. writeTo encodes the fields under tags 0 to 9, and readFrom decodes
 * the same tags. For the struct, list and map fields, readFrom uses the static cache_ objects as
 * type templates. Static initializers build those templates when the class loads, before any
 * decode runs. display, displaySimple and equals all walk the ten fields in tag order.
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

public final class BucketCreateReq extends TarsStructBase implements Cloneable {
    /**
     * The reference fields start as null, so unless they are set, writeTo omits auth, the three
     * lists, the video info and the map. Only path and biz_attr default to empty strings and are
     * therefore written.
     */
    public BucketCreateReq() {
      this.auth = null;
      this.path = "";
      this.biz_attr = "";
      this.eauth = 0;
      this.refers = null;
      this.cnames = null;
      this.bucket_type = 0;
      this.bucket_video_info = null;
      this.reserved_attrs = null;
      this.blackrefers = null;
    }

    /**
     * The arguments overwrite the defaults. The lists and the map are stored by reference, so
     * later changes the caller makes to them appear in this request and in what writeTo sends.
     */
    public BucketCreateReq(stAuth auth, String path, String biz_attr, int eauth, ArrayList<String> refers, ArrayList<String> cnames, int bucket_type, BucketVideoInfo bucket_video_info, Map<String, String> reserved_attrs, ArrayList<String> blackrefers) {
      this.auth = null;
      this.path = "";
      this.biz_attr = "";
      this.eauth = 0;
      this.refers = null;
      this.cnames = null;
      this.bucket_type = 0;
      this.bucket_video_info = null;
      this.reserved_attrs = null;
      this.blackrefers = null;
      this.auth = auth;
      this.path = path;
      this.biz_attr = biz_attr;
      this.eauth = eauth;
      this.refers = refers;
      this.cnames = cnames;
      this.bucket_type = bucket_type;
      this.bucket_video_info = bucket_video_info;
      this.reserved_attrs = reserved_attrs;
      this.blackrefers = blackrefers;
    }

    public String className() {
      return "FileCloud.BucketCreateReq";
    }
    public String fullClassName() {
      return "FileCloud.BucketCreateReq";
    }

    /**
     * Relies on the inherited clone. This body copies none of the lists, the map or the nested
     * structs, so a clone shares them with its source unless the inherited clone copies them.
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
      _ds.display(this.auth, "auth");
      _ds.display(this.path, "path");
      _ds.display(this.biz_attr, "biz_attr");
      _ds.display(this.eauth, "eauth");
      _ds.display(this.refers, "refers");
      _ds.display(this.cnames, "cnames");
      _ds.display(this.bucket_type, "bucket_type");
      _ds.display(this.bucket_video_info, "bucket_video_info");
      _ds.display(this.reserved_attrs, "reserved_attrs");
      _ds.display(this.blackrefers, "blackrefers");
    }

    /**
     * Prints values without names in tag order. The last call passes false, so no separator trails
     * blackrefers.
     */
    public void displaySimple(StringBuilder _os, int _level) {
      TarsDisplayer _ds = new TarsDisplayer(_os, _level);
      _ds.displaySimple(this.auth, true);
      _ds.displaySimple(this.path, true);
      _ds.displaySimple(this.biz_attr, true);
      _ds.displaySimple(this.eauth, true);
      _ds.displaySimple(this.refers, true);
      _ds.displaySimple(this.cnames, true);
      _ds.displaySimple(this.bucket_type, true);
      _ds.displaySimple(this.bucket_video_info, true);
      _ds.displaySimple(this.reserved_attrs, true);
      _ds.displaySimple(this.blackrefers, false);
    }

    /**
     * Equality checks all ten fields with TarsUtil.equals, including the nested auth and video
     * structs and the collections. A null argument returns false.
     */
    public boolean equals(Object o) {
      if (o == null) {
        return false;
      }

      BucketCreateReq t = (BucketCreateReq) o;
      return TarsUtil.equals(this.auth, t.auth)
        && TarsUtil.equals(this.path, t.path)
        && TarsUtil.equals(this.biz_attr, t.biz_attr)
        && TarsUtil.equals(this.eauth, t.eauth)
        && TarsUtil.equals(this.refers, t.refers)
        && TarsUtil.equals(this.cnames, t.cnames)
        && TarsUtil.equals(this.bucket_type, t.bucket_type)
        && TarsUtil.equals(this.bucket_video_info, t.bucket_video_info)
        && TarsUtil.equals(this.reserved_attrs, t.reserved_attrs)
        && TarsUtil.equals(this.blackrefers, t.blackrefers);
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
     * Every tag is read as optional. For the struct, list and map tags, the cache_ template tells
     * the stream which type to build, and the result is cast back to the field type. For eauth and
     * bucket_type, the current field value is the fallback when the tag is missing.
     */
    public void readFrom(TarsInputStream _is) {
      this.auth = (stAuth) _is.read(cache_auth, 0, false);
      this.path = _is.readString(1, false);
      this.biz_attr = _is.readString(2, false);
      this.eauth = _is.read(this.eauth, 3, false);
      this.refers = (ArrayList) _is.read(cache_refers, 4, false);
      this.cnames = (ArrayList) _is.read(cache_cnames, 5, false);
      this.bucket_type = _is.read(this.bucket_type, 6, false);
      this.bucket_video_info = (BucketVideoInfo) _is.read(cache_bucket_video_info, 7, false);
      this.reserved_attrs = (Map) _is.read(cache_reserved_attrs, 8, false);
      this.blackrefers = (ArrayList) _is.read(cache_blackrefers, 9, false);
    }

    /**
     * Null references are skipped, so their tags are absent from the encoding, while eauth and
     * bucket_type are written unconditionally. The tag numbers here must match readFrom and the
     * peer's definition, or fields will decode into the wrong slots.
     */
    public void writeTo(TarsOutputStream _os) {
      if (this.auth != null) {
        _os.write(this.auth, 0);
      }
      if (this.path != null) {
        _os.write(this.path, 1);
      }
      if (this.biz_attr != null) {
        _os.write(this.biz_attr, 2);
      }
      _os.write(this.eauth, 3);
      if (this.refers != null) {
        _os.write(this.refers, 4);
      }
      if (this.cnames != null) {
        _os.write(this.cnames, 5);
      }
      _os.write(this.bucket_type, 6);
      if (this.bucket_video_info != null) {
        _os.write(this.bucket_video_info, 7);
      }
      if (this.reserved_attrs != null) {
        _os.write(this.reserved_attrs, 8);
      }
      if (this.blackrefers != null) {
        _os.write(this.blackrefers, 9);
      }
    }

    public stAuth getAuth() {
      return this.auth;
    }

    public void setAuth(stAuth auth) {
      this.auth = auth;
    }

    public String getPath() {
      return this.path;
    }

    public void setPath(String path) {
      this.path = path;
    }

    public String getBiz_attr() {
      return this.biz_attr;
    }

    public void setBiz_attr(String biz_attr) {
      this.biz_attr = biz_attr;
    }

    public int getEauth() {
      return this.eauth;
    }

    public void setEauth(int eauth) {
      this.eauth = eauth;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits made through it change what
     * writeTo later encodes.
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

    public int getBucket_type() {
      return this.bucket_type;
    }

    public void setBucket_type(int bucket_type) {
      this.bucket_type = bucket_type;
    }

    public BucketVideoInfo getBucket_video_info() {
      return this.bucket_video_info;
    }

    public void setBucket_video_info(BucketVideoInfo bucket_video_info) {
      this.bucket_video_info = bucket_video_info;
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

    /**
     * These static templates are shared by all instances. readFrom passes them to describe the
     * types expected at tags 0, 4, 5, 7, 8 and 9.
     */
    static stAuth cache_auth = new stAuth();
    static int cache_eauth = 0;
    /**
     * The single element added below marks the list's element type as String for decoding tag 4.
     * The cname and black-referer templates repeat this for tags 5 and 9.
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
    static BucketVideoInfo cache_bucket_video_info = new BucketVideoInfo();
    /**
     * One String-to-String entry lets the decoder infer the key and value types for tag 8.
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
     * The serializers read and write this public state directly. The accessors above neither copy
     * nor validate it.
     */
    public stAuth auth;
    public String path;
    public String biz_attr;
    public int eauth;
    public ArrayList<String> refers;
    public ArrayList<String> cnames;
    public int bucket_type;
    public BucketVideoInfo bucket_video_info;
    public Map<String, String> reserved_attrs;
    public ArrayList<String> blackrefers;
}
