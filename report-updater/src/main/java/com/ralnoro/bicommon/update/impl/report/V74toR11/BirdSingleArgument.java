/*
 * Pairs one typed value with a purpose string and turns them into an Argument. The static
 * factories wrap a reference, boolean, double, integer or string in the matching value class.
 * generate hands the value part to that object's own generate.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.query.Argument;

public class BirdSingleArgument implements BirdArgumentInterface {

        private BirdValue value;

        private String purpose;

        /**
         * Leaves both value and purpose null; value must be set before generate is called.
         */
        public BirdSingleArgument() {};

        public BirdSingleArgument(String purpose) {
            super();

            this.purpose = purpose;
        }
        
        public BirdSingleArgument(BirdValue value, String purpose) {
            super();

            this.value = value;
            this.purpose = purpose;
        }
        

        public BirdValue getValue() {
            return value;
        }

        public void setValue(BirdValue value) {
            this.value = value;
        }

        public String getPurpose() {
            return purpose;
        }

        public void setPurpose(String purpose) {
            this.purpose = purpose;
        }

        @Override
        public Argument generate() {
            Argument retval = new Argument();
            
            retval.setPurpose(purpose);
            // value.generate() is called without a null check, so the purpose-only and no-argument
            // constructors need setValue before this point.
            retval.setArgumentValue(value.generate());
            
            return retval;
        }
        
        /**
         * Each factory returns null when its input is null, so a missing setting yields no
         * argument at all rather than one with an empty value; the purpose is not checked.
         */
        public static BirdSingleArgument createRefArgument(String ref, String purpose) {
            BirdSingleArgument retval = null;
            
            if (ref != null) {
                retval = new BirdSingleArgument(purpose);

                BirdReferenceValue val = new BirdReferenceValue(ref);
                retval.setValue(val);
            }
            
            return retval;
        
        }
        
        /**
         * Takes a boxed Boolean so that a missing setting can be passed as null; for example
         * createBooleanArgument(true, p) gives an argument holding a BirdBooleanValue of true with
         * purpose p.
         */
        public static BirdSingleArgument createBooleanArgument(Boolean arg, String purpose) {
            BirdSingleArgument retval = null;
            
            if (arg != null) {
                retval = new BirdSingleArgument(purpose);

                BirdBooleanValue val = new BirdBooleanValue(arg);
                retval.setValue(val);
            }
          
            return retval;
        }

        /**
         * The Double and Integer factories differ only in the value class used, BirdDoubleValue or
         * BirdIntValue.
         */
        public static BirdSingleArgument createDoubleArgument(Double arg, String purpose) {
            BirdSingleArgument retval = null;
            
            if (arg != null) {
                retval = new BirdSingleArgument(purpose);
                
                BirdDoubleValue val = new BirdDoubleValue(arg);
                retval.setValue(val);
            }
            
            return retval;
        }

        public static BirdSingleArgument createIntegerArgument(Integer arg, String purpose) {
            BirdSingleArgument retval = null;
            
            if (arg != null) {
                retval = new BirdSingleArgument(purpose);
                        
                BirdIntValue val = new BirdIntValue(arg);
                retval.setValue(val);
            }
            
            return retval;
        }
        
        public static BirdSingleArgument createStringArgument(String arg, String purpose) {
            BirdSingleArgument retval = null;
            
            if (arg != null) {
                retval = new BirdSingleArgument(purpose);
                
                BirdStringValue val = new BirdStringValue(arg);
                retval.setValue(val);
            }
            
            return retval;
        }
        
    }
