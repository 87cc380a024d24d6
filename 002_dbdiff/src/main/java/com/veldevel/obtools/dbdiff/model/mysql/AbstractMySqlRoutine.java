/*
 * Models a MySQL stored routine with its information_schema attributes and ordered parameter list,
 * and defines value equality over them. equals compares every attribute and the parameter lists
 * element by element, which relies on RoutineParam's own equals. hashCode uses a subset of the
 * same values, so equal routines still hash alike. Parameters are added through the live list that
 * getParameters returns.
 */
package com.veldevel.obtools.dbdiff.model.mysql;

import com.veldevel.obtools.dbdiff.model.AbstractRoutine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A MySQL stored routine as information_schema.ROUTINES and PARAMETERS describe it. Two routines are
 * equal when all their attributes and parameters are.
 */
public abstract class AbstractMySqlRoutine extends AbstractRoutine {
    private String routineName;
    private String routineType;
    private String characterSetName;
    private String collationName;
    private String dtdIdentifier;
    private String routineDefinition;
    /**
     * Kept as the text read, e.g. YES or NO, and compared as a string.
     */
    private String isDeterministic;
    private String securityType;
    private String definer;
    /**
     * Final and created empty, so it is never null; order counts because List.equals compares
     * position by position.
     */
    private final List<RoutineParam> parameters = new ArrayList<>();

    public List<RoutineParam> getParameters() {
        return parameters;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same runtime class, so two different subclasses with identical values
        // are never equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        AbstractMySqlRoutine other = (AbstractMySqlRoutine) obj;
        // Objects.equals treats two nulls as equal, so a routine read without, say, a definer
        // matches another without one; string comparison is case-sensitive.
        return Objects.equals(routineName, other.routineName) && Objects.equals(routineType, other.routineType)
                && Objects.equals(characterSetName, other.characterSetName)
                && Objects.equals(collationName, other.collationName)
                && Objects.equals(dtdIdentifier, other.dtdIdentifier)
                && Objects.equals(routineDefinition, other.routineDefinition)
                && Objects.equals(isDeterministic, other.isDeterministic)
                && Objects.equals(securityType, other.securityType) && Objects.equals(definer, other.definer)
                && parameters.equals(other.parameters);
    }

    @Override
    public int hashCode() {
        // Hashes five of the compared values; every hashed value is also checked by equals, so
        // equal routines hash equally and the omitted ones only make collisions more likely.
        return Objects.hash(routineName, routineType, dtdIdentifier, routineDefinition, parameters);
    }

    public String getRoutineName() {
        return routineName;
    }

    public void setRoutineName(String routineName) {
        this.routineName = routineName;
    }

    public String getRoutineType() {
        return routineType;
    }

    public void setRoutineType(String routineType) {
        this.routineType = routineType;
    }

    public String getCharacterSetName() {
        return characterSetName;
    }

    public void setCharacterSetName(String characterSetName) {
        this.characterSetName = characterSetName;
    }

    public String getCollationName() {
        return collationName;
    }

    public void setCollationName(String collationName) {
        this.collationName = collationName;
    }

    public String getDtdIdentifier() {
        return dtdIdentifier;
    }

    public void setDtdIdentifier(String dtdIdentifier) {
        this.dtdIdentifier = dtdIdentifier;
    }

    public String getRoutineDefinition() {
        return routineDefinition;
    }

    public void setRoutineDefinition(String routineDefinition) {
        this.routineDefinition = routineDefinition;
    }

    public String getIsDeterministic() {
        return isDeterministic;
    }

    public void setIsDeterministic(String isDeterministic) {
        this.isDeterministic = isDeterministic;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public String getDefiner() {
        return definer;
    }

    public void setDefiner(String definer) {
        this.definer = definer;
    }
    /**
     * One routine parameter: name, mode (IN, OUT, INOUT) and type.
     */
    public static class RoutineParam {
        private String parameterName;
        private String parameterMode;
        /**
         * Parameter type as text, compared exactly, so a change of length or letter case counts as
         * a difference.
         */
        private String dtdIdentifier;

        public String getParameterName() {
            return parameterName;
        }

        public void setParameterName(String parameterName) {
            this.parameterName = parameterName;
        }

        public String getParameterMode() {
            return parameterMode;
        }

        public void setParameterMode(String parameterMode) {
            this.parameterMode = parameterMode;
        }

        public String getDtdIdentifier() {
            return dtdIdentifier;
        }

        public void setDtdIdentifier(String dtdIdentifier) {
            this.dtdIdentifier = dtdIdentifier;
        }

        @Override
        public boolean equals(Object obj) {
            // instanceof also rejects null and accepts subclasses of RoutineParam.
            if (!(obj instanceof RoutineParam)) {
                return false;
            }
            RoutineParam other = (RoutineParam) obj;
            return Objects.equals(parameterName, other.parameterName)
                    && Objects.equals(parameterMode, other.parameterMode)
                    && Objects.equals(dtdIdentifier, other.dtdIdentifier);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so the hashCode of the parameter
            // list agrees with its equals.
            return Objects.hash(parameterName, parameterMode, dtdIdentifier);
        }
    }
}
