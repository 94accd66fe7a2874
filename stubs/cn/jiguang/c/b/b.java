// Stand-in of a push SDK internal (cn.jiguang.c.b.b): c() tells whether the push service runs in
// its own remote process; this stand-in has no such process, so it never does.
package cn.jiguang.c.b;

public class b {

    public static boolean c() {
        return false;
    }
}
