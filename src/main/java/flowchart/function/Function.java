package flowchart.function;

import core.data.Fsymbol;
import core.data.exception.FlowchartException;

import flowchart.shape.Define;
import flowchart.shape.Fshape;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The start of a function, with its definition:
 * <code>integer sum(integer a, integer b)</code>. The function returns the
 * value of the expression of its end.
 */
public class Function extends Fshape {

    private static final long serialVersionUID = 201901010031L;

    public static final String TAG = "FUNCTION";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getInstruction() {
        return keyWord("KEYWORD.function") + " " + expression;
    }

    /**
     * @return <code>String</code> : the definition, e.g.
     * <code>integer sum(integer a, integer b)</code>.
     */
    public String getDefinitionWithTypes() {
        return expression;
    }

    /**
     * @return <code>String</code> : the name, or the definition when it has
     * no name yet.
     */
    public String getFunctionName() {
        int open = expression.indexOf('(');
        // The name is the last word before "(": "integer sum(integer a)" gives "sum". With no "("
        // the whole definition is used, and a single word comes back whole.
        String head = (open < 0 ? expression : expression.substring(0, open)).trim();
        return head.substring(head.lastIndexOf(' ') + 1);
    }

    /**
     * @return <code>Fsymbol.TYPE</code> : the type of the value returned.
     * @throws FlowchartException if the definition is not valid.
     */
    public Fsymbol.TYPE getReturnType() throws FlowchartException {
        // With no "(" the head is empty, so it has no space, the type is null and the definition
        // is refused.
        String head = expression.substring(0, Math.max(0, expression.indexOf('('))).trim();
        Fsymbol.TYPE type = head.indexOf(' ') < 0 ? null : Define.getType(head.substring(0, head.indexOf(' ')));
        // Because "(" was found above, ending with ")" puts the last ")" after the first "(".
        // getParameters relies on this to cut the list.
        if (type == null || !expression.trim().endsWith(")")) {
            throw new FlowchartException("FLOWCHART.invalidFunction", expression);
        }
        Define.checkName(getFunctionName());
        return type;
    }

    /**
     * @return <code>List&lt;Fsymbol&gt;</code> : new variables for the
     * parameters, with default values.
     * @throws FlowchartException if the definition is not valid.
     */
    public List<Fsymbol> getParameters() throws FlowchartException {
        // Called first for its checks, so the substring below never runs on a definition without
        // its brackets.
        getReturnType();
        List<Fsymbol> params = new ArrayList<>();
        String list = expression.substring(expression.indexOf('(') + 1, expression.lastIndexOf(')')).trim();
        if (list.isEmpty()) {
            return params;
        }
        // The items are split on plain commas. Each must be exactly a type and a name, such as
        // "integer a"; an item with one word or three is refused.
        for (String param : list.split(",")) {
            String[] parts = param.trim().split("\\s+");
            Fsymbol.TYPE type = parts.length == 2 ? Define.getType(parts[0]) : null;
            if (type == null) {
                throw new FlowchartException("FLOWCHART.invalidFunction", expression);
            }
            Fsymbol symbol = Fsymbol.create(Define.checkName(parts[1]), type);
            symbol.setDeclaration(getInstruction(), comments);
            params.add(symbol);
        }
        return params;
    }

    /**
     * The parameters with the values of a call.
     *
     * @param args <code>List&lt;Fsymbol&gt;</code> : the values of the
     * arguments.
     * @return <code>List&lt;Fsymbol&gt;</code> : the parameters with those
     * values.
     * @throws FlowchartException if the number or the type of an argument
     * does not fit.
     */
    public List<Fsymbol> getParameters(List<Fsymbol> args) throws FlowchartException {
        List<Fsymbol> params = getParameters();
        // The count is checked before any value is set. Values are then given by position.
        if (params.size() != args.size()) {
            throw new FlowchartException("CALCULATOR.wrongArguments", getFunctionName(), params.size() + "");
        }
        for (int i = 0; i < args.size(); i++) {
            params.get(i).setValue(args.get(i));
        }
        return params;
    }

    /**
     * The parameters are declared in the memory of the function.
     */
    @Override
    public void execute(Context context) throws FlowchartException {
        // The parameters are declared with the default values of their types, in the order they
        // are written.
        for (Fsymbol param : getParameters()) {
            context.getMemory().add(param);
        }
    }

    @Override
    protected Shape getOutline() {
        return new RoundRectangle2D.Double(x, y, width, height, height, height);
    }

    @Override
    protected Color getColor() {
        return new Color(170, 220, 170);
    }
}
