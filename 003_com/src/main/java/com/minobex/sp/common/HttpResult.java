package com.minobex.sp.common;

/** Two values returned together, e.g. an HTTP status and the body fetched with it. */
public final class HttpResult<A, B>
{
    private final A first;
    private final B second;

    public HttpResult(A first, B second)
    {
        this.first = first;
        this.second = second;
    }

    public A getFirst() { return first; }
    public B getSecond() { return second; }
    public A first() { return first; }
    public B second() { return second; }
    /** For a sign-on: the user name and the key file. */
    public A getUser() { return first; }
    public B getKeyFile() { return second; }
}
