package PriviMex;

import java.util.List;

/**
 * Algorithm: Analyze all formulas of AST. If exception occurs during analyze,
 * an information collector should contain this exception.
 */
final class ExceptionCollector extends NodeVisitor {
	private List<Exception> errors;

	public ExceptionCollector(VisitorScope parent, List<Exception> errors) {
		super(NodeType.FormulaAlias, parent);
		this.errors = errors;
	}

	@Override
	protected void visit(AstNode node) {
		// Any exception from analysis is recorded instead of propagated, so the visit continues
		// and all failing formulas are reported together.
		try {
			FormulaAnalyzer analyzer = new FormulaAnalyzer();
			analyzer.analyze(new FormulaInput(node));
		} catch (Exception e) {
			errors.add(e);
		}
	}

	@Override
	protected boolean accepts(AstNode node) {
		// Only formula nodes with at least one child are analyzed.
		if (!(node instanceof FormulaNode)) {
			return false;
		}
		if (node.getChildren().size() == 0) {
			return false;
		}
		return true;
	}

}
