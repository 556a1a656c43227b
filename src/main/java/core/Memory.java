package core;

import core.data.Fsymbol;
import core.data.exception.FlowchartException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named frame of symbols: the variables of a function while it runs, or
 * those visible at a line of a program.
 */
public class Memory implements Serializable {

    private static final long serialVersionUID = 201901010013L;

    private final String name;
    /**
     * Symbols are kept in the order they were declared; truncate relies on the symbols of a block
     * being the last ones.
     */
    private final List<Fsymbol> mem = new ArrayList<>();

    /**
     * @param name <code>String</code> : name of the frame (the function).
     */
    public Memory(String name) {
        this.name = name;
    }

    public String getMemoryName() {
        return name;
    }

    public List<Fsymbol> getMem() {
        return mem;
    }

    public boolean isEmpty() {
        return mem.isEmpty();
    }

    /**
     * @param symbolName <code>String</code> : a name.
     * @return <code>Fsymbol</code> : the symbol with that name, or null.
     */
    public Fsymbol get(String symbolName) {
        // A linear search with case-sensitive names; a null name matches nothing, so null is
        // returned.
        for (Fsymbol symbol : mem) {
            if (symbol.getName().equals(symbolName)) {
                return symbol;
            }
        }
        return null;
    }

    /**
     * Looks a variable up in memories, in order.
     *
     * @param symbolName <code>String</code> : the name.
     * @param memories <code>Memory...</code> : the memories; null ones are
     * skipped.
     * @return <code>Fsymbol</code> : the variable.
     * @throws FlowchartException if no memory has it.
     */
    public static Fsymbol find(String symbolName, Memory... memories) throws FlowchartException {
        // The first memory that holds the name wins, so inner frames must be passed before outer
        // ones to shadow them.
        for (Memory memory : memories) {
            Fsymbol symbol = memory == null ? null : memory.get(symbolName);
            if (symbol != null) {
                return symbol;
            }
        }
        throw new FlowchartException("CALCULATOR.unknownVariable", symbolName);
    }

    /**
     * Adds a symbol.
     *
     * @param symbol <code>Fsymbol</code> : the symbol.
     * @throws FlowchartException if the frame has a symbol with its name.
     */
    public void add(Fsymbol symbol) throws FlowchartException {
        // A name is checked for uniqueness only in this frame; the same name in another memory is
        // allowed.
        if (get(symbol.getName()) != null) {
            throw new FlowchartException("CALCULATOR.duplicatedVariable", symbol.getName());
        }
        mem.add(symbol);
    }

    /**
     * Drops the symbols declared after the first <code>size</code>: those of
     * a block that ended.
     *
     * @param size <code>int</code> : the symbols that stay.
     */
    public void truncate(int size) {
        // A size at or above the current count removes nothing; a negative size empties the frame.
        while (mem.size() > size) {
            mem.remove(mem.size() - 1);
        }
    }
}
