/*
 * Holds one cross-origin rule for a bucket as a Tars struct: an origin, the allowed methods, a
 * credentials flag, allowed and exposed header strings and a max age. writeTo encodes the six
 * fields under tags 1 to 6, and readFrom decodes the same tags. The two methods and the peer's
 * struct definition must therefore agree on every tag number and type. display and displaySimple
 * render the same fields for logging, and equals compares them field by field.
 */
package FileCloud;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;
import com.qq.tars.protocol.util.TarsDisplayer;
import com.qq.tars.protocol.util.TarsUtil;

public final class BucketCorsRule extends TarsStructBase implements Cloneable {
    /**
     * The defaults are empty strings, false and zero, so a fresh instance writes every tag and
     * writeTo's null checks skip none of them.
     */
    public BucketCorsRule() {
      this.origin = "";
      this.methods = "";
      this.credentials = false;
      this.allow_headers = "";
      this.expose_headers = "";
      this.max_age = 0L;
    }

    /**
     * The arguments replace the defaults set just above. A null string argument is kept as null,
     * and writeTo then leaves that tag out of the encoding.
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
     * Returns the inherited clone, with no extra copying in this body. Because Cloneable is
     * implemented here, the catch branch is not expected to run; if it did, the assert would fire
     * only with assertions enabled, and otherwise null is returned.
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
      _ds.display(this.origin, "origin");
      _ds.display(this.methods, "methods");
      _ds.display(this.credentials, "credentials");
      _ds.display(this.allow_headers, "allow_headers");
      _ds.display(this.expose_headers, "expose_headers");
      _ds.display(this.max_age, "max_age");
    }

    /**
     * Writes values in field order without their names. Every call passes true except the last, so
     * a separator follows each value except max_age.
     */
    public void displaySimple(StringBuilder _os, int _level) {
      TarsDisplayer _ds = new TarsDisplayer(_os, _level);
      _ds.displaySimple(this.origin, true);
      _ds.displaySimple(this.methods, true);
      _ds.displaySimple(this.credentials, true);
      _ds.displaySimple(this.allow_headers, true);
      _ds.displaySimple(this.expose_headers, true);
      _ds.displaySimple(this.max_age, false);
    }

    /**
     * Two rules are equal when all six fields match through TarsUtil.equals. A null argument
     * yields false.
     */
    public boolean equals(Object o) {
      if (o == null) {
        return false;
      }

      BucketCorsRule t = (BucketCorsRule) o;
      return TarsUtil.equals(this.origin, t.origin)
        && TarsUtil.equals(this.methods, t.methods)
        && TarsUtil.equals(this.credentials, t.credentials)
        && TarsUtil.equals(this.allow_headers, t.allow_headers)
        && TarsUtil.equals(this.expose_headers, t.expose_headers)
        && TarsUtil.equals(this.max_age, t.max_age);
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
     * Each tag is read as optional. For credentials and max_age the current value is passed as the
     * fallback, so an absent tag leaves the constructor default in place; for example, max_age
     * stays 0L.
     */
    public void readFrom(TarsInputStream _is) {
      this.origin = _is.readString(1, false);
      this.methods = _is.readString(2, false);
      this.credentials = _is.read(this.credentials, 3, false);
      this.allow_headers = _is.readString(4, false);
      this.expose_headers = _is.readString(5, false);
      this.max_age = _is.read(this.max_age, 6, false);
    }

    /**
     * Strings are written only when non-null, so a null field is absent on the wire and the reader
     * falls back to its own default. The boolean and the long are always written.
     */
    public void writeTo(TarsOutputStream _os) {
      if (this.origin != null) {
        _os.write(this.origin, 1);
      }
      if (this.methods != null) {
        _os.write(this.methods, 2);
      }
      _os.write(this.credentials, 3);
      if (this.allow_headers != null) {
        _os.write(this.allow_headers, 4);
      }
      if (this.expose_headers != null) {
        _os.write(this.expose_headers, 5);
      }
      _os.write(this.max_age, 6);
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

    /**
     * The serializers read and write these public fields directly, and the accessors above add no
     * checks.
     */
    public String origin;
    public String methods;
    public boolean credentials;
    public String allow_headers;
    public String expose_headers;
    public long max_age;
}
