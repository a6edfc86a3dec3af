/*
 * Holds the reply to a bucket creation as a Tars struct: a nested result struct, a creation time,
 * an access URL, a path and two source URLs. writeTo encodes them under tags 0 to 5, and readFrom
 * decodes the same tags, using cache_result as the type template for the nested result. display,
 * displaySimple and equals cover the six fields in tag order.
 */
package FileCloud;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;
import com.qq.tars.protocol.util.TarsDisplayer;
import com.qq.tars.protocol.util.TarsUtil;

public final class BucketCreateRsp extends TarsStructBase implements Cloneable {
    /**
     * Only result starts as null, so an unset result is left out of the encoding. The strings
     * still go out as empty values and ctime goes out as 0.
     */
    public BucketCreateRsp() {
      this.result = null;
      this.ctime = 0L;
      this.access_url = "";
      this.path = "";
      this.source_url = "";
      this.inner_source_url = "";
    }

    /**
     * The arguments replace the defaults just assigned. A null result or null string argument is
     * stored as given and later skipped by writeTo.
     */
    public BucketCreateRsp(stResult result, long ctime, String access_url, String path, String source_url, String inner_source_url) {
      this.result = null;
      this.ctime = 0L;
      this.access_url = "";
      this.path = "";
      this.source_url = "";
      this.inner_source_url = "";
      this.result = result;
      this.ctime = ctime;
      this.access_url = access_url;
      this.path = path;
      this.source_url = source_url;
      this.inner_source_url = inner_source_url;
    }

    public String className() {
      return "FileCloud.BucketCreateRsp";
    }
    public String fullClassName() {
      return "FileCloud.BucketCreateRsp";
    }

    /**
     * Returns the inherited clone. This body does not copy the nested result struct.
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
      _ds.display(this.result, "result");
      _ds.display(this.ctime, "ctime");
      _ds.display(this.access_url, "access_url");
      _ds.display(this.path, "path");
      _ds.display(this.source_url, "source_url");
      _ds.display(this.inner_source_url, "inner_source_url");
    }

    /**
     * Writes the six values unnamed in tag order, with a separator after each value except
     * inner_source_url.
     */
    public void displaySimple(StringBuilder _os, int _level) {
      TarsDisplayer _ds = new TarsDisplayer(_os, _level);
      _ds.displaySimple(this.result, true);
      _ds.displaySimple(this.ctime, true);
      _ds.displaySimple(this.access_url, true);
      _ds.displaySimple(this.path, true);
      _ds.displaySimple(this.source_url, true);
      _ds.displaySimple(this.inner_source_url, false);
    }

    /**
     * Compares all six fields with TarsUtil.equals, so two replies whose nested results differ are
     * unequal. A null argument gives false.
     */
    public boolean equals(Object o) {
      if (o == null) {
        return false;
      }

      BucketCreateRsp t = (BucketCreateRsp) o;
      return TarsUtil.equals(this.result, t.result)
        && TarsUtil.equals(this.ctime, t.ctime)
        && TarsUtil.equals(this.access_url, t.access_url)
        && TarsUtil.equals(this.path, t.path)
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
     * All tags are optional. cache_result tells the stream to build a stResult for tag 0. When tag
     * 1 is absent, ctime keeps its current value, which is 0L after construction.
     */
    public void readFrom(TarsInputStream _is) {
      this.result = (stResult) _is.read(cache_result, 0, false);
      this.ctime = _is.read(this.ctime, 1, false);
      this.access_url = _is.readString(2, false);
      this.path = _is.readString(3, false);
      this.source_url = _is.readString(4, false);
      this.inner_source_url = _is.readString(5, false);
    }

    /**
     * ctime is written even when it is 0. Each reference field is written only if it is non-null,
     * so a reply with no result carries no tag 0.
     */
    public void writeTo(TarsOutputStream _os) {
      if (this.result != null) {
        _os.write(this.result, 0);
      }
      _os.write(this.ctime, 1);
      if (this.access_url != null) {
        _os.write(this.access_url, 2);
      }
      if (this.path != null) {
        _os.write(this.path, 3);
      }
      if (this.source_url != null) {
        _os.write(this.source_url, 4);
      }
      if (this.inner_source_url != null) {
        _os.write(this.inner_source_url, 5);
      }
    }

    public stResult getResult() {
      return this.result;
    }

    public void setResult(stResult result) {
      this.result = result;
    }

    public long getCtime() {
      return this.ctime;
    }

    public void setCtime(long ctime) {
      this.ctime = ctime;
    }

    public String getAccess_url() {
      return this.access_url;
    }

    public void setAccess_url(String access_url) {
      this.access_url = access_url;
    }

    public String getPath() {
      return this.path;
    }

    public void setPath(String path) {
      this.path = path;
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

    /**
     * A static template for tag 0, shared by all instances. In the code here, readFrom passes it
     * only to identify the nested type.
     */
    static stResult cache_result = new stResult();
    public stResult result;
    public long ctime;
    public String access_url;
    public String path;
    public String source_url;
    public String inner_source_url;
}
