/*
 * Parser for one MySQL-family CREATE TABLE statement, with the DRDS (PolarX 1.0) partition
 * clauses and global indexes. Rule, label and token names are the ones that
 * resolver/mysql/MysqlTableMetaResolver and resolver/drds/DRDSTableMetaResolver read; the rest
 * of the statement is parsed only so that its text can be taken. Expressions are kept free of
 * the rules those listeners react to, so that an expression never changes the column it sits in.
 */
parser grammar MySQLParser;

options {
    tokenVocab = MySQLLexer;
}

@members {
    // The resolvers compare a table option's word with upper-case text, whatever case it was
    // written in.
    private static void upperCase(Token token) {
        if (token instanceof WritableToken) {
            ((WritableToken) token).setText(token.getText().toUpperCase(java.util.Locale.ROOT));
        }
    }
}

query
    : createTable SEMICOLON_SYMBOL? EOF
    ;

createTable
    : CREATE_SYMBOL TEMPORARY_SYMBOL? TABLE_SYMBOL ifNotExists? tableName
        OPEN_PAR_SYMBOL tableElement (COMMA_SYMBOL tableElement)* CLOSE_PAR_SYMBOL
        createTableOptions? (partitionClause | drdsPartitionClause)?
    ;

ifNotExists
    : IF_SYMBOL NOT_SYMBOL EXISTS_SYMBOL
    ;

tableElement
    : columnDefinition
    | tableConstraintDef
    ;

// Columns.

columnDefinition
    : columnName fieldDefinition checkOrReferences?
    ;

fieldDefinition
    : dataType (
        columnAttribute*
        | collate? (GENERATED_SYMBOL ALWAYS_SYMBOL)? AS_SYMBOL exprWithParentheses
            (VIRTUAL_SYMBOL | STORED_SYMBOL)? gcolAttribute*
    )
    ;

dataType
    : type = (INT_SYMBOL | TINYINT_SYMBOL | SMALLINT_SYMBOL | MEDIUMINT_SYMBOL | BIGINT_SYMBOL) fieldLength? fieldOptions?
    | type = (REAL_SYMBOL | DOUBLE_SYMBOL) PRECISION_SYMBOL? precision? fieldOptions?
    | type = (FLOAT_SYMBOL | DECIMAL_SYMBOL | NUMERIC_SYMBOL | FIXED_SYMBOL) (fieldLength | precision)? fieldOptions?
    | type = BIT_SYMBOL fieldLength?
    | type = (BOOL_SYMBOL | BOOLEAN_SYMBOL | SERIAL_SYMBOL | JSON_SYMBOL | GEOMETRY_SYMBOL | DATE_SYMBOL)
    | type = YEAR_SYMBOL fieldLength? fieldOptions?
    | type = (TIME_SYMBOL | TIMESTAMP_SYMBOL | DATETIME_SYMBOL) typeDatetimePrecision?
    | type = (CHAR_SYMBOL | BINARY_SYMBOL) fieldLength? charsetWithOptBinary?
    | type = (VARCHAR_SYMBOL | VARBINARY_SYMBOL) fieldLength charsetWithOptBinary?
    | type = (TINYBLOB_SYMBOL | MEDIUMBLOB_SYMBOL | LONGBLOB_SYMBOL)
    | type = BLOB_SYMBOL fieldLength?
    | type = (TINYTEXT_SYMBOL | MEDIUMTEXT_SYMBOL | LONGTEXT_SYMBOL) charsetWithOptBinary?
    | type = TEXT_SYMBOL fieldLength? charsetWithOptBinary?
    | type = (ENUM_SYMBOL | SET_SYMBOL) stringList charsetWithOptBinary?
    ;

fieldLength
    : OPEN_PAR_SYMBOL INT_NUMBER CLOSE_PAR_SYMBOL
    ;

precision
    : OPEN_PAR_SYMBOL INT_NUMBER COMMA_SYMBOL INT_NUMBER CLOSE_PAR_SYMBOL
    ;

typeDatetimePrecision
    : OPEN_PAR_SYMBOL INT_NUMBER CLOSE_PAR_SYMBOL
    ;

fieldOptions
    : (SIGNED_SYMBOL | UNSIGNED_SYMBOL | ZEROFILL_SYMBOL)+
    ;

stringList
    : OPEN_PAR_SYMBOL textString (COMMA_SYMBOL textString)* CLOSE_PAR_SYMBOL
    ;

charsetWithOptBinary
    : ascii
    | unicode
    | BYTE_SYMBOL
    | charset charsetName BINARY_SYMBOL?
    | BINARY_SYMBOL (charset charsetName)?
    ;

ascii
    : ASCII_SYMBOL BINARY_SYMBOL?
    | BINARY_SYMBOL ASCII_SYMBOL
    ;

unicode
    : UNICODE_SYMBOL BINARY_SYMBOL?
    | BINARY_SYMBOL UNICODE_SYMBOL
    ;

charset
    : (CHAR_SYMBOL | CHARACTER_SYMBOL) SET_SYMBOL
    | CHARSET_SYMBOL
    ;

charsetName
    : textOrIdentifier
    | BINARY_SYMBOL
    | DEFAULT_SYMBOL
    ;

collate
    : COLLATE_SYMBOL collationName
    ;

collationName
    : textOrIdentifier
    | BINARY_SYMBOL
    | DEFAULT_SYMBOL
    ;

columnAttribute
    : NOT_SYMBOL? nullLiteral
    | DEFAULT_SYMBOL (signedLiteral | NOW_SYMBOL timeFunctionParameters? | exprWithParentheses)
    | ON_SYMBOL UPDATE_SYMBOL NOW_SYMBOL timeFunctionParameters?
    | AUTO_INCREMENT_SYMBOL
    | PRIMARY_SYMBOL? KEY_SYMBOL
    | UNIQUE_SYMBOL KEY_SYMBOL?
    | COMMENT_SYMBOL textLiteral
    | collate
    | COLUMN_FORMAT_SYMBOL (FIXED_SYMBOL | DYNAMIC_SYMBOL | DEFAULT_SYMBOL)
    | STORAGE_SYMBOL (DISK_SYMBOL | MEMORY_SYMBOL | DEFAULT_SYMBOL)
    | SRID_SYMBOL INT_NUMBER
    | constraintName? checkConstraint constraintEnforcement?
    ;

gcolAttribute
    : UNIQUE_SYMBOL KEY_SYMBOL?
    | COMMENT_SYMBOL textString
    | notRule? NULL_SYMBOL
    | PRIMARY_SYMBOL? KEY_SYMBOL
    ;

notRule
    : NOT_SYMBOL
    ;

timeFunctionParameters
    : OPEN_PAR_SYMBOL INT_NUMBER? CLOSE_PAR_SYMBOL
    ;

checkOrReferences
    : checkConstraint
    | references
    ;

checkConstraint
    : CHECK_SYMBOL exprWithParentheses
    ;

constraintEnforcement
    : NOT_SYMBOL? ENFORCED_SYMBOL
    ;

references
    : REFERENCES_SYMBOL tableRef identifierListWithParentheses?
        (MATCH_SYMBOL (FULL_SYMBOL | PARTIAL_SYMBOL | SIMPLE_SYMBOL))?
        (
            ON_SYMBOL option = UPDATE_SYMBOL deleteOption (ON_SYMBOL DELETE_SYMBOL deleteOption)?
            | ON_SYMBOL option = DELETE_SYMBOL deleteOption (ON_SYMBOL UPDATE_SYMBOL deleteOption)?
        )?
    ;

deleteOption
    : RESTRICT_SYMBOL
    | CASCADE_SYMBOL
    | SET_SYMBOL (NULL_SYMBOL | DEFAULT_SYMBOL)
    | NO_SYMBOL ACTION_SYMBOL
    ;

// Keys, indexes and constraints.

tableConstraintDef
    : (KEY_SYMBOL | INDEX_SYMBOL) (indexNameAndType | USING_SYMBOL indexType)? keyListVariants indexOption*
    | FULLTEXT_SYMBOL (KEY_SYMBOL | INDEX_SYMBOL)? indexName? keyListVariants fulltextIndexOption*
    | SPATIAL_SYMBOL (KEY_SYMBOL | INDEX_SYMBOL)? indexName? keyListVariants spatialIndexOption*
    | constraintName? (
        PRIMARY_SYMBOL KEY_SYMBOL indexTypeClause? keyListVariants indexOption*
        | UNIQUE_SYMBOL (KEY_SYMBOL | INDEX_SYMBOL)? indexNameAndType? keyListVariants indexOption*
        | UNIQUE_SYMBOL? GLOBAL_SYMBOL (KEY_SYMBOL | INDEX_SYMBOL) indexNameAndType? keyListVariants
            (COVERING_SYMBOL identifierListWithParentheses)?
            (DBPARTITION_SYMBOL BY_SYMBOL drdsPartitionAlgorithm tbPartitionOption?)? indexOption*
        | FOREIGN_SYMBOL KEY_SYMBOL indexName? keyList references
        | checkConstraint constraintEnforcement?
    )
    ;

constraintName
    : CONSTRAINT_SYMBOL identifier?
    ;

indexNameAndType
    : indexName (USING_SYMBOL indexType)?
    ;

indexName
    : identifier
    ;

indexType
    : algorithm = (BTREE_SYMBOL | RTREE_SYMBOL | HASH_SYMBOL)
    ;

indexTypeClause
    : USING_SYMBOL indexType
    ;

keyListVariants
    : keyList
    | keyListWithExpression
    ;

keyList
    : OPEN_PAR_SYMBOL keyPart (COMMA_SYMBOL keyPart)* CLOSE_PAR_SYMBOL
    ;

keyListWithExpression
    : OPEN_PAR_SYMBOL keyPartOrExpression (COMMA_SYMBOL keyPartOrExpression)* CLOSE_PAR_SYMBOL
    ;

keyPartOrExpression
    : keyPart
    | exprWithParentheses direction?
    ;

keyPart
    : identifier fieldLength? direction?
    ;

direction
    : ASC_SYMBOL
    | DESC_SYMBOL
    ;

indexOption
    : commonIndexOption
    | indexTypeClause
    ;

commonIndexOption
    : KEY_BLOCK_SIZE_SYMBOL EQUAL_OPERATOR? INT_NUMBER
    | COMMENT_SYMBOL textLiteral
    | visibility
    ;

visibility
    : VISIBLE_SYMBOL
    | INVISIBLE_SYMBOL
    ;

fulltextIndexOption
    : commonIndexOption
    | WITH_SYMBOL PARSER_SYMBOL identifier
    ;

spatialIndexOption
    : commonIndexOption
    ;

// Table options.

createTableOptions
    : createTableOption (COMMA_SYMBOL? createTableOption)*
    ;

createTableOption
    @after { upperCase($option); }
    : option = ENGINE_SYMBOL EQUAL_OPERATOR? engineRef
    | option = (AUTO_INCREMENT_SYMBOL | AVG_ROW_LENGTH_SYMBOL | MAX_ROWS_SYMBOL | MIN_ROWS_SYMBOL
        | KEY_BLOCK_SIZE_SYMBOL | CHECKSUM_SYMBOL | DELAY_KEY_WRITE_SYMBOL) EQUAL_OPERATOR? ulonglong_number
    | option = COMMENT_SYMBOL EQUAL_OPERATOR? textStringLiteral
    | option = COMPRESSION_SYMBOL EQUAL_OPERATOR? textString
    | option = ROW_FORMAT_SYMBOL EQUAL_OPERATOR? format = (DEFAULT_SYMBOL | DYNAMIC_SYMBOL | FIXED_SYMBOL
        | COMPRESSED_SYMBOL | REDUNDANT_SYMBOL | COMPACT_SYMBOL)
    | option = (PACK_KEYS_SYMBOL | STATS_AUTO_RECALC_SYMBOL | STATS_PERSISTENT_SYMBOL | STATS_SAMPLE_PAGES_SYMBOL)
        EQUAL_OPERATOR? (ulonglong_number | DEFAULT_SYMBOL)
    | option = TABLESPACE_SYMBOL EQUAL_OPERATOR? identifier (STORAGE_SYMBOL (DISK_SYMBOL | MEMORY_SYMBOL))?
    | defaultCharset
    | defaultCollation
    ;

engineRef
    : textOrIdentifier
    ;

defaultCharset
    : DEFAULT_SYMBOL? charset EQUAL_OPERATOR? charsetName
    ;

defaultCollation
    : DEFAULT_SYMBOL? COLLATE_SYMBOL EQUAL_OPERATOR? collationName
    ;

// Partitions.

partitionClause
    : PARTITION_SYMBOL BY_SYMBOL partitionTypeDef (PARTITIONS_SYMBOL real_ulong_number)? subPartitions?
        partitionDefinitions?
    ;

partitionTypeDef
    : LINEAR_SYMBOL? KEY_SYMBOL (ALGORITHM_SYMBOL EQUAL_OPERATOR INT_NUMBER)? OPEN_PAR_SYMBOL identifierList? CLOSE_PAR_SYMBOL
    | LINEAR_SYMBOL? HASH_SYMBOL OPEN_PAR_SYMBOL bitExpr CLOSE_PAR_SYMBOL
    | (RANGE_SYMBOL | LIST_SYMBOL) (
        OPEN_PAR_SYMBOL bitExpr CLOSE_PAR_SYMBOL
        | COLUMNS_SYMBOL OPEN_PAR_SYMBOL identifierList? CLOSE_PAR_SYMBOL
    )
    ;

subPartitions
    : SUBPARTITION_SYMBOL BY_SYMBOL LINEAR_SYMBOL? (
        HASH_SYMBOL OPEN_PAR_SYMBOL bitExpr CLOSE_PAR_SYMBOL
        | KEY_SYMBOL identifierListWithParentheses
    ) (SUBPARTITIONS_SYMBOL real_ulong_number)?
    ;

partitionDefinitions
    : OPEN_PAR_SYMBOL partitionDefinition (COMMA_SYMBOL partitionDefinition)* CLOSE_PAR_SYMBOL
    ;

partitionDefinition
    : PARTITION_SYMBOL identifier (
        VALUES_SYMBOL LESS_SYMBOL THAN_SYMBOL (partitionValueItemListParen | MAXVALUE_SYMBOL)
        | VALUES_SYMBOL IN_SYMBOL partitionValuesIn
    )? partitionOption* (
        OPEN_PAR_SYMBOL subpartitionDefinition (COMMA_SYMBOL subpartitionDefinition)* CLOSE_PAR_SYMBOL
    )?
    ;

partitionValuesIn
    : partitionValueItemListParen
    | OPEN_PAR_SYMBOL partitionValueItemListParen (COMMA_SYMBOL partitionValueItemListParen)* CLOSE_PAR_SYMBOL
    ;

partitionValueItemListParen
    : OPEN_PAR_SYMBOL partitionValueItem (COMMA_SYMBOL partitionValueItem)* CLOSE_PAR_SYMBOL
    ;

partitionValueItem
    : bitExpr
    | MAXVALUE_SYMBOL
    ;

partitionOption
    : TABLESPACE_SYMBOL EQUAL_OPERATOR? identifier
    | STORAGE_SYMBOL? ENGINE_SYMBOL EQUAL_OPERATOR? engineRef
    | COMMENT_SYMBOL EQUAL_OPERATOR? textLiteral
    | (MAX_ROWS_SYMBOL | MIN_ROWS_SYMBOL | NODEGROUP_SYMBOL) EQUAL_OPERATOR? real_ulong_number
    | (DATA_SYMBOL | INDEX_SYMBOL) DIRECTORY_SYMBOL EQUAL_OPERATOR? textLiteral
    ;

subpartitionDefinition
    : SUBPARTITION_SYMBOL textOrIdentifier partitionOption*
    ;

// DRDS: DBPARTITION BY f(columns) [TBPARTITION BY g(columns) [TBPARTITIONS n]].

drdsPartitionClause
    : DBPARTITION_SYMBOL BY_SYMBOL drdsPartitionAlgorithm tbPartitionOption?
    ;

tbPartitionOption
    : TBPARTITION_SYMBOL BY_SYMBOL drdsPartitionAlgorithm (TBPARTITIONS_SYMBOL real_ulong_number)?
    ;

drdsPartitionAlgorithm
    : identifier OPEN_PAR_SYMBOL columnName (COMMA_SYMBOL (columnName | INT_NUMBER))* CLOSE_PAR_SYMBOL
    ;

// Names.

tableName
    : qualifiedIdentifier
    | dotIdentifier
    ;

tableRef
    : qualifiedIdentifier
    | dotIdentifier
    ;

qualifiedIdentifier
    : identifier dotIdentifier?
    ;

dotIdentifier
    : DOT_SYMBOL identifier
    ;

columnName
    : identifier
    ;

identifierList
    : identifier (COMMA_SYMBOL identifier)*
    ;

identifierListWithParentheses
    : OPEN_PAR_SYMBOL identifierList CLOSE_PAR_SYMBOL
    ;

identifier
    : IDENTIFIER
    | BACK_TICK_QUOTED_ID
    | identifierKeyword
    ;

// Keywords that may also name a column, a table or a function.
identifierKeyword
    : ACTION_SYMBOL | ALGORITHM_SYMBOL | ALWAYS_SYMBOL | ASCII_SYMBOL | AVG_ROW_LENGTH_SYMBOL | BIT_SYMBOL | BOOL_SYMBOL
    | BOOLEAN_SYMBOL | BTREE_SYMBOL | BYTE_SYMBOL | CHARSET_SYMBOL | CHECKSUM_SYMBOL | COLUMN_FORMAT_SYMBOL
    | COLUMNS_SYMBOL | COMMENT_SYMBOL | COMPACT_SYMBOL | COMPRESSED_SYMBOL | COMPRESSION_SYMBOL
    | COVERING_SYMBOL | DATA_SYMBOL | DATE_SYMBOL | DATETIME_SYMBOL | DBPARTITION_SYMBOL
    | DELAY_KEY_WRITE_SYMBOL | DIRECTORY_SYMBOL | DISK_SYMBOL | DYNAMIC_SYMBOL | END_SYMBOL
    | ENFORCED_SYMBOL | ENGINE_SYMBOL | ENUM_SYMBOL | FIXED_SYMBOL | FULL_SYMBOL | GEOMETRY_SYMBOL
    | GLOBAL_SYMBOL | HASH_SYMBOL | INVISIBLE_SYMBOL | JSON_SYMBOL | KEY_BLOCK_SIZE_SYMBOL | LESS_SYMBOL
    | LIST_SYMBOL | MAX_ROWS_SYMBOL | MEMORY_SYMBOL | MIN_ROWS_SYMBOL | NO_SYMBOL | NODEGROUP_SYMBOL
    | PACK_KEYS_SYMBOL | PARSER_SYMBOL | PARTIAL_SYMBOL | PARTITIONS_SYMBOL | REDUNDANT_SYMBOL
    | ROW_FORMAT_SYMBOL | RTREE_SYMBOL | SERIAL_SYMBOL | SIGNED_SYMBOL | SIMPLE_SYMBOL | SRID_SYMBOL
    | STATS_AUTO_RECALC_SYMBOL | STATS_PERSISTENT_SYMBOL | STATS_SAMPLE_PAGES_SYMBOL | STORAGE_SYMBOL
    | SUBPARTITIONS_SYMBOL | TABLESPACE_SYMBOL | TBPARTITION_SYMBOL | TBPARTITIONS_SYMBOL
    | TEMPORARY_SYMBOL | TEXT_SYMBOL | THAN_SYMBOL | TIME_SYMBOL | TIMESTAMP_SYMBOL | UNICODE_SYMBOL
    | VISIBLE_SYMBOL | YEAR_SYMBOL
    ;

textOrIdentifier
    : identifier
    | textStringLiteral
    ;

// Literals.

textStringLiteral
    : value = SINGLE_QUOTED_TEXT
    | value = DOUBLE_QUOTED_TEXT
    ;

textLiteral
    : textStringLiteral+
    ;

textString
    : textStringLiteral
    | HEX_NUMBER
    | BIN_NUMBER
    ;

literal
    : textLiteral
    | numLiteral
    | (DATE_SYMBOL | TIME_SYMBOL | TIMESTAMP_SYMBOL) SINGLE_QUOTED_TEXT
    | nullLiteral
    | TRUE_SYMBOL
    | FALSE_SYMBOL
    | HEX_NUMBER
    | BIN_NUMBER
    ;

signedLiteral
    : literal
    | (PLUS_OPERATOR | MINUS_OPERATOR) numLiteral
    ;

numLiteral
    : INT_NUMBER
    | DECIMAL_NUMBER
    | FLOAT_NUMBER
    ;

nullLiteral
    : NULL_SYMBOL
    ;

ulonglong_number
    : INT_NUMBER
    ;

real_ulong_number
    : INT_NUMBER
    ;

// Expressions (read as text only).

exprWithParentheses
    : OPEN_PAR_SYMBOL expr CLOSE_PAR_SYMBOL
    ;

expr
    : NOT_SYMBOL expr
    | expr (AND_SYMBOL | LOGICAL_AND_OPERATOR) expr
    | expr XOR_SYMBOL expr
    | expr (OR_SYMBOL | LOGICAL_OR_OPERATOR) expr
    | predicate (IS_SYMBOL NOT_SYMBOL? (NULL_SYMBOL | TRUE_SYMBOL | FALSE_SYMBOL))?
    ;

predicate
    : bitExpr (
        (EQUAL_OPERATOR | NULL_SAFE_EQUAL_OPERATOR | NOT_EQUAL_OPERATOR | LESS_THAN_OPERATOR
            | LESS_OR_EQUAL_OPERATOR | GREATER_THAN_OPERATOR | GREATER_OR_EQUAL_OPERATOR) bitExpr
        | NOT_SYMBOL? IN_SYMBOL OPEN_PAR_SYMBOL expr (COMMA_SYMBOL expr)* CLOSE_PAR_SYMBOL
        | NOT_SYMBOL? BETWEEN_SYMBOL bitExpr AND_SYMBOL predicate
        | NOT_SYMBOL? (LIKE_SYMBOL | REGEXP_SYMBOL) bitExpr
    )?
    ;

bitExpr
    : simpleExpr
    | bitExpr BITWISE_XOR_OPERATOR bitExpr
    | bitExpr (MULT_OPERATOR | DIV_OPERATOR | MOD_OPERATOR | DIV_SYMBOL | MOD_SYMBOL) bitExpr
    | bitExpr (PLUS_OPERATOR | MINUS_OPERATOR) bitExpr
    | bitExpr (SHIFT_LEFT_OPERATOR | SHIFT_RIGHT_OPERATOR) bitExpr
    | bitExpr BITWISE_AND_OPERATOR bitExpr
    | bitExpr BITWISE_OR_OPERATOR bitExpr
    ;

simpleExpr
    : literal
    | NOW_SYMBOL timeFunctionParameters?
    | (identifier | IF_SYMBOL | MOD_SYMBOL | CHAR_SYMBOL) OPEN_PAR_SYMBOL (expr (COMMA_SYMBOL expr)*)? CLOSE_PAR_SYMBOL
    | CAST_SYMBOL OPEN_PAR_SYMBOL expr AS_SYMBOL castType CLOSE_PAR_SYMBOL
    | CASE_SYMBOL expr? (WHEN_SYMBOL expr THEN_SYMBOL expr)+ (ELSE_SYMBOL expr)? END_SYMBOL
    | identifier dotIdentifier*
    | OPEN_PAR_SYMBOL expr (COMMA_SYMBOL expr)* CLOSE_PAR_SYMBOL
    | (PLUS_OPERATOR | MINUS_OPERATOR | BITWISE_NOT_OPERATOR | LOGICAL_NOT_OPERATOR | BINARY_SYMBOL) simpleExpr
    | simpleExpr COLLATE_SYMBOL textOrIdentifier
    ;

castType
    : (identifier | CHAR_SYMBOL | BINARY_SYMBOL | UNSIGNED_SYMBOL | DECIMAL_SYMBOL | DOUBLE_SYMBOL | FLOAT_SYMBOL
        | REAL_SYMBOL) (OPEN_PAR_SYMBOL INT_NUMBER (COMMA_SYMBOL INT_NUMBER)? CLOSE_PAR_SYMBOL)? INT_SYMBOL?
    ;
