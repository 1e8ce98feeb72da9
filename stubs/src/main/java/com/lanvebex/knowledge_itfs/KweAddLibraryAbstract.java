// Stand-in for the PLM platform's base class of EKL libraries: the platform calls add() when it
// loads the library.
package com.lanvebex.knowledge_itfs;

public abstract class KweAddLibraryAbstract {

    protected abstract void addInternal(Object ctx);

    public final void add(Object ctx) {
        addInternal(ctx);
    }
}
