package PriviMex;

/**
 * The formula that an analyzer checks.
 */
class FormulaInput {
    final AstNode formula;

    public FormulaInput(AstNode formula) {
        this.formula = formula;
    }
}
