// Stand-in for the barcode SDK's AR internals: the suppliers of StatusIconDefaults' lazy values, which this tree lacks (they build nothing).
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.statusicon;

import kotlin.jvm.functions.Function0;

final class b implements Function0<Object> {
    static final b a = new b();

    @Override
    public Object invoke() {
        return null;
    }
}

final class c implements Function0<Object> {
    static final c a = new c();

    @Override
    public Object invoke() {
        return null;
    }
}

final class d implements Function0<Object> {
    static final d a = new d();

    @Override
    public Object invoke() {
        return null;
    }
}

final class e implements Function0<Object> {
    static final e a = new e();

    @Override
    public Object invoke() {
        return null;
    }
}

final class f implements Function0<Object> {
    static final f a = new f();

    @Override
    public Object invoke() {
        return null;
    }
}

final class g implements Function0<Object> {
    static final g a = new g();

    @Override
    public Object invoke() {
        return null;
    }
}

final class h implements Function0<Object> {
    static final h a = new h();

    @Override
    public Object invoke() {
        return null;
    }
}

final class i implements Function0<Object> {
    static final i a = new i();

    @Override
    public Object invoke() {
        return null;
    }
}

final class j implements Function0<Object> {
    static final j a = new j();

    @Override
    public Object invoke() {
        return null;
    }
}

final class k implements Function0<Object> {
    static final k a = new k();

    @Override
    public Object invoke() {
        return null;
    }
}
