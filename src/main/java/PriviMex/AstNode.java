package PriviMex;

import java.util.Arrays;
import java.util.List;

/**
 * A node of a formula AST: its kind, its text and its children.
 */
class AstNode {
    private final NodeType type;
    private final String text;
    private final List<AstNode> children;

    public AstNode(NodeType type, String text, AstNode... children) {
        this.type = type;
        this.text = text;
        this.children = Arrays.asList(children);
    }

    public NodeType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public List<AstNode> getChildren() {
        return children;
    }
}
