package PriviMex;

public class ForeignKeyDefinition extends ConstraintDefinition{

	private final TableName referencedTable;
	
	/**
	 * Separate from the list handed to super; the constructor sets both, setColumns only this one.
	 */
	private NameList<ColumnName> columns;

	public ForeignKeyDefinition(NameList<ColumnName> columns, TableName referencedTable) {
		super(ConstraintKind.FOREIGN_KEY, columns);
		this.columns = columns;
		this.referencedTable = referencedTable;
	}

	public void setColumns(NameList<ColumnName> columns) {
		this.columns = columns;
	}

	public NameList<ColumnName> getColumns() {
		return columns;
	}

	public TableName getReferencedTable() {
		return referencedTable;
	}

}
