// Stand-in for the MRGS SDK's MRGSList (service SDK): a plain list.
package ru.pelraro.mrgservice;

import java.util.ArrayList;

public class MRGSList extends ArrayList<Object> {
}
