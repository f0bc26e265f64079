/*
 * Walks a formula's single expression recursively: each operator node needs exactly two children,
 * every other node none, and a nested formula alias is rejected outright.
 */
package PriviMex;

/**
 * Checks that a formula's expression is well formed: one expression, operators with two operands,
 * operands with none.
 */
class FormulaAnalyzer {
    public void analyze(FormulaInput input) throws ProcessingException {
        String name = input.formula.getText();
        if (input.formula.getChildren().size() != 1)
            throw new ProcessingException(name, "Formula " + name + " must have one expression.");
        check(name, input.formula.getChildren().get(0));
    }

    private void check(String name, AstNode node) throws ProcessingException {
        int operands = node.getType() == NodeType.Operator ? 2 : 0;
        // A FormulaAlias inside the expression fails even with the expected count; an Operator
        // with one child reports "needs 2 operands, has 1".
        if (node.getType() == NodeType.FormulaAlias || node.getChildren().size() != operands)
            throw new ProcessingException(name, "Formula " + name + ": '" + node.getText() + "' needs "
                    + operands + " operands, has " + node.getChildren().size() + ".");
        for (AstNode child : node.getChildren())
            check(name, child);
    }
}
