package PriviMex;

/**
 * A formula alias: its text is the formula's name, its children its expression.
 */
class FormulaNode extends AstNode {
    public FormulaNode(String name, AstNode... expression) {
        super(NodeType.FormulaAlias, name, expression);
    }
}
