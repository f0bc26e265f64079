package PriviMex;

/**
 * Walks an AST and visits each node of its type that accepts takes.
 */
abstract class NodeVisitor extends VisitorScope {
    private final NodeType type;

    protected NodeVisitor(NodeType type, VisitorScope parent) {
        super(parent);
        this.type = type;
    }

    /** Visits the matching nodes of the tree below root, root included, depth first. */
    public void walk(AstNode root) {
        if (root.getType() == type && accepts(root))
            visit(root);
        for (AstNode child : root.getChildren())
            walk(child);
    }

    protected abstract void visit(AstNode node);

    protected boolean accepts(AstNode node) {
        return true;
    }
}
