package com.velronor.tour.db;

/**
 * 
 * Enum containing the different data types that can be used for columns
 * 
 */
public enum ColunmType {
	/**
	 * Each constant stores its SQL type keyword, returned unchanged by getTypeName.
	 */
	INTEGER("INTEGER"), BIGINT("BIGINT"), TEXT("TEXT"), FLOAT("FLOAT"), DOUBLE(
			"DOUBLE"), BLOB("BLOB");

	private String typeName;// 数据类型的名称

	ColunmType(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return this.typeName;
	}

}
