// Stand-in for kotlin.jvm.internal.Ref.ObjectRef under its shrunk name.
package kotlin.jvm.internal;

public class r_2 {
    public Object a;
}
