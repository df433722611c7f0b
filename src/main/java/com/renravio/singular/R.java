package com.renravio.singular;

public final class R {
    private R() {}
}
