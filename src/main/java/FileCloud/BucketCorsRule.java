package FileCloud;

import com.d.b.a.c_2;
import com.d.b.a.e;
import com.d.b.a.f;
import com.d.b.a.g;
import com.d.b.a.h;

/**
 * Tagged record for one CORS rule. Tags 1 to 6 pair each field with its slot in readFrom and
 * writeTo, so renumbering or reusing a tag breaks exchange with peers that encode the old numbers.
 */
public final class BucketCorsRule extends g implements Cloneable {
    public BucketCorsRule() {
      this.origin = "";
      this.methods = "";
      this.credentials = false;
      this.allow_headers = "";
      this.expose_headers = "";
      this.max_age = 0L;
    }

    /**
     * Null arguments are stored as given; writeTo then leaves those string fields out of the
     * encoded record.
     */
    public BucketCorsRule(String origin, String methods, boolean credentials, String allow_headers, String expose_headers, long max_age) {
      this.origin = "";
      this.methods = "";
      this.credentials = false;
      this.allow_headers = "";
      this.expose_headers = "";
      this.max_age = 0L;
      this.origin = origin;
      this.methods = methods;
      this.credentials = credentials;
      this.allow_headers = allow_headers;
      this.expose_headers = expose_headers;
      this.max_age = max_age;
    }

    public String className() {
      return "FileCloud.BucketCorsRule";
    }
    public String fullClassName() {
      return "FileCloud.BucketCorsRule";
    }

    /**
     * Object.clone copies field by field, so the clone shares its String values with this
     * instance.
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
      _ds.a(this.origin, "origin");
      _ds.a(this.methods, "methods");
      _ds.a(this.credentials, "credentials");
      _ds.a(this.allow_headers, "allow_headers");
      _ds.a(this.expose_headers, "expose_headers");
      _ds.a(this.max_age, "max_age");
    }

    /**
     * Fields are emitted in declaration order; only the last call passes false, so a new field
     * goes before max_age and max_age keeps the false flag.
     */
    public void displaySimple(StringBuilder _os, int _level) {
      c_2 _ds = new c_2(_os, _level);
      _ds.a(this.origin, true);
      _ds.a(this.methods, true);
      _ds.a(this.credentials, true);
      _ds.a(this.allow_headers, true);
      _ds.a(this.expose_headers, true);
      _ds.a(this.max_age, false);
    }

    public boolean equals(Object o) {
      if (o == null) {
        return false;
      }

      BucketCorsRule t = (BucketCorsRule) o;
      return h.a(this.origin, t.origin)
        && h.a(this.methods, t.methods)
        && h.a(this.credentials, t.credentials)
        && h.a(this.allow_headers, t.allow_headers)
        && h.a(this.expose_headers, t.expose_headers)
        && h.a(this.max_age, t.max_age);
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
     * Tags here must match writeTo one for one. For credentials and max_age the current field
     * value is passed to the reader with the tag.
     */
    public void readFrom(e _is) {
      this.origin = _is.a(1, false);
      this.methods = _is.a(2, false);
      this.credentials = _is.a(this.credentials, 3, false);
      this.allow_headers = _is.a(4, false);
      this.expose_headers = _is.a(5, false);
      this.max_age = _is.a(this.max_age, 6, false);
    }

    /**
     * Null strings are skipped and their tag is not written. The boolean and the long are written
     * every time, so a default false or 0 still appears in the output.
     */
    public void writeTo(f _os) {
      if (this.origin != null) {
        _os.a(this.origin, 1);
      }
      if (this.methods != null) {
        _os.a(this.methods, 2);
      }
      _os.a(this.credentials, 3);
      if (this.allow_headers != null) {
        _os.a(this.allow_headers, 4);
      }
      if (this.expose_headers != null) {
        _os.a(this.expose_headers, 5);
      }
      _os.a(this.max_age, 6);
    }

    public String getOrigin() {
      return this.origin;
    }

    public void setOrigin(String origin) {
      this.origin = origin;
    }

    public String getMethods() {
      return this.methods;
    }

    public void setMethods(String methods) {
      this.methods = methods;
    }

    public boolean getCredentials() {
      return this.credentials;
    }

    public void setCredentials(boolean credentials) {
      this.credentials = credentials;
    }

    public String getAllow_headers() {
      return this.allow_headers;
    }

    public void setAllow_headers(String allow_headers) {
      this.allow_headers = allow_headers;
    }

    public String getExpose_headers() {
      return this.expose_headers;
    }

    public void setExpose_headers(String expose_headers) {
      this.expose_headers = expose_headers;
    }

    public long getMax_age() {
      return this.max_age;
    }

    public void setMax_age(long max_age) {
      this.max_age = max_age;
    }

    public String origin;
    public String methods;
    public boolean credentials;
    public String allow_headers;
    public String expose_headers;
    public long max_age;
}
