/*
 * An empty Tars struct: serialization reads and writes nothing, and equals is true for every other
 * stResult.
 */
package FileCloud;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

public final class stResult extends TarsStructBase implements Cloneable {
    public boolean equals(Object o) {
      return o instanceof stResult;
    }

    public void readFrom(TarsInputStream _is) {
    }

    public void writeTo(TarsOutputStream _os) {
    }
}
