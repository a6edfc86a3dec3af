package FileCloud;

import com.d.b.a.c_2;
import com.d.b.a.e;
import com.d.b.a.f;
import com.d.b.a.g;
import com.d.b.a.h;

/**
 * Tagged response record for bucket creation. result is tag 0 and the rest follow in field order
 * up to inner_source_url at 5; keep readFrom and writeTo in step.
 */
public final class BucketCreateRsp extends g implements Cloneable {
    public BucketCreateRsp() {
      this.result = null;
      this.ctime = 0L;
      this.access_url = "";
      this.path = "";
      this.source_url = "";
      this.inner_source_url = "";
    }

    /**
     * The defaults set first are replaced at once by the arguments, and a null argument stays
     * null.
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
     * The copy is shallow, so result is the same stResult object in both the clone and the
     * original.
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
      c_2 _ds = new c_2(_os, _level);
      _ds.a(this.result, "result");
      _ds.a(this.ctime, "ctime");
      _ds.a(this.access_url, "access_url");
      _ds.a(this.path, "path");
      _ds.a(this.source_url, "source_url");
      _ds.a(this.inner_source_url, "inner_source_url");
    }

    /**
     * The last field passes false and all others pass true; a new field belongs before
     * inner_source_url.
     */
    public void displaySimple(StringBuilder _os, int _level) {
      c_2 _ds = new c_2(_os, _level);
      _ds.a(this.result, true);
      _ds.a(this.ctime, true);
      _ds.a(this.access_url, true);
      _ds.a(this.path, true);
      _ds.a(this.source_url, true);
      _ds.a(this.inner_source_url, false);
    }

    public boolean equals(Object o) {
      if (o == null) {
        return false;
      }

      BucketCreateRsp t = (BucketCreateRsp) o;
      return h.a(this.result, t.result)
        && h.a(this.ctime, t.ctime)
        && h.a(this.access_url, t.access_url)
        && h.a(this.path, t.path)
        && h.a(this.source_url, t.source_url)
        && h.a(this.inner_source_url, t.inner_source_url);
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
     * result is read against the static cache_result sample and cast back. ctime passes its
     * current value to the reader with its tag.
     */
    public void readFrom(e _is) {
      this.result = (stResult) _is.a(cache_result, 0, false);
      this.ctime = _is.a(this.ctime, 1, false);
      this.access_url = _is.a(2, false);
      this.path = _is.a(3, false);
      this.source_url = _is.a(4, false);
      this.inner_source_url = _is.a(5, false);
    }

    /**
     * ctime is a long and is always written. The object and string fields are written only when
     * they are not null.
     */
    public void writeTo(f _os) {
      if (this.result != null) {
        _os.a(this.result, 0);
      }
      _os.a(this.ctime, 1);
      if (this.access_url != null) {
        _os.a(this.access_url, 2);
      }
      if (this.path != null) {
        _os.a(this.path, 3);
      }
      if (this.source_url != null) {
        _os.a(this.source_url, 4);
      }
      if (this.inner_source_url != null) {
        _os.a(this.inner_source_url, 5);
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
     * Sample stResult shared by every readFrom call. Changing it affects every later read.
     */
    static stResult cache_result = new stResult();
    public stResult result;
    public long ctime;
    public String access_url;
    public String path;
    public String source_url;
    public String inner_source_url;
}
