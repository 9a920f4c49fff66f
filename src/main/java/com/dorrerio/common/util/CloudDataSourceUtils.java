package com.dorrerio.common.util;

import com.dorrerio.spi.MetricCloudClient;
import com.dorrerio.tsdb.dto.common.MAttrCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.hierarchical.HierarchicalNodeDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CloudDataSourceUtils {
	
	private static Logger logger = LogManager.getLogger(CloudDataSourceUtils.class);
	
	//method to generate map dimMap
	//Steps to generate the dimMap
	//Get the dimension map attribute and CPM name from the attribute list
	//Iterate over the namespace list and create a map keyed by namespace-CPM name
	//Create a inner map inside the dimMap for storing the dimension values
	//Iterate over the subjects-- > Tags and fetch the dimension value corresponding to each tag and add in the inner map
	//Store the inner dimension map in the dimMap
	//Namespace-CPM name--> tag key--> dimension key
	public static ConcurrentMap<String, ConcurrentHashMap<String, String>> generateDimMap(SubjectContext subjects, List<MAttrCtx> mAttr,
			List<String> namespaceList) {
		ConcurrentHashMap<String, ConcurrentHashMap<String, String>> subjectDimMap = new ConcurrentHashMap<>();
		
		//Prerequisites
		//1. subjects should not be null
		//2. mAttr should contain the DimensionMap and CPMName
		//3. namespaceList should not be empty
		
		// prechecks for the subjects
		if(null == subjects || subjects.getTags().isEmpty())
		{
			logger.info("Subject Heririchy not found");
		} else {
			//Get the dimension map from the attribute list
			String dimensionMapAttr = getAttributeValue(mAttr, "DimensionMap");
			
			//Get the CPM name from the attribute list
			String cpmName = getAttributeValue(mAttr, "CPMName");
			
			// prechecks for dimension map attribute and namespace list
			if(null != dimensionMapAttr && !namespaceList.isEmpty())
			{
				processNamespaces(subjects, subjectDimMap, dimensionMapAttr, cpmName, namespaceList);
			} else {
				logger.info("Dimension map attribute not found in the metric attributes list.");
			} 
		}
		
		logger.info("subjectDimMap --> {}" , subjectDimMap);
		return subjectDimMap;
	}

	//method to get the value from the MAtter List Given the key
	public static String getAttributeValue(List<MAttrCtx> mAttr, String key) {
		if (mAttr != null) {
			for (MAttrCtx attr : mAttr) {
				if (attr != null && attr.getKey().equalsIgnoreCase(key)) {
					return attr.getValue();
				}
			}
		}
		return null;
	}

	//method to process the namespaces
	private static void processNamespaces(SubjectContext subjects,
			ConcurrentHashMap<String, ConcurrentHashMap<String, String>> subjectDimMap, String dimensionMapAttr,
			String cpmName, List<String> namespaceList) {
		for (String namespace : namespaceList) {
			// A null cpmName skips every namespace, so the result stays empty. Duplicate
			// namespaces merge into one entry.
			if (namespace != null && cpmName != null) {
				String namespaceCPMName = namespace + "-" + cpmName;
				subjectDimMap.putIfAbsent(namespaceCPMName, new ConcurrentHashMap<>());

				//Create a inner map for storing dimension values
				ConcurrentHashMap<String, String> subjectDimMapInnerMap = createSubjectDimMapInnerMap(subjects,
						dimensionMapAttr);
				// The inner map depends only on subjects and the attribute, so every namespace key
				// gets the same content.
				if (!subjectDimMapInnerMap.isEmpty()) {
					subjectDimMap.get(namespaceCPMName).putAll(subjectDimMapInnerMap);
				}
			}
		}
	}

	
	//method to create inner subjectDimMap
	//Maps the Subject-->Tags Key-->dimension Value
	//Example: Accounts-->Applications-->van-->ApplicationName
	//Eaxmple2: accounts-->Applications
	//ApplicationName corrosponding to the Tag key is stored in this map
	private static ConcurrentHashMap<String, String> createSubjectDimMapInnerMap(SubjectContext subjects,
			String dimensionMapAttr) {
		ConcurrentHashMap<String, String> subjectDimMapInnerMap = new ConcurrentHashMap<>();
		if (null != dimensionMapAttr && subjects.getTags() != null) {
			//Split dimension value stored in the attribute list
			String[] dimKeysArray = dimensionMapAttr.split(">");
			// Tags and '>'-separated segments are paired by position. Tags beyond the segment
			// count are skipped. Each segment keeps only the text between its first and second
			// '.'. Example: "A.Region>B.App" with tags [region, app] gives {region=Region,
			// app=App}.
			for (int i=0;i<subjects.getTags().size();i++) {
				
				SubjectTags tag = subjects.getTags().get(i);
				if (null != tag && tag.getKey() != null) {
					//Handling the null pointer exception
					String subKey = tag.getKey();
					if (i < dimKeysArray.length) {
						String dimensionKey  = dimKeysArray[i];
						if (dimensionKey != null && dimensionKey.contains(".")) {
							String[] dimKeyParts = dimensionKey.split("\\.");
							if (dimKeyParts.length > 1) {
								String dimKey = dimKeyParts[1];
								subjectDimMapInnerMap.put(subKey, dimKey);
							}
						}
					}
				}
			}
		}

		return subjectDimMapInnerMap;
	}
	
	/**
	 * Returns one name per input code, keeping order and duplicates. Unlisted codes, e.g. 9, 10,
	 * 12 or negatives, map to "Average".
	 */
	public static List<String> mapStats(int[] rollUpBy) {
		List<String> mappedStats = new ArrayList<>();

		// Map each roll-up stat code to its statistic name
		for (int value : rollUpBy) {
			switch (value) {
			case 0:
				mappedStats.add("Average");
				break;
			case 1:
				mappedStats.add("Minimum");
				break;
			case 2:
				mappedStats.add("Maximum");
				break;
			case 3:
				mappedStats.add("SampleCount");
				break;
			case 4:
				mappedStats.add("SumCount");
				break;
			case 5:
				mappedStats.add("SumSquare");
				break;
			case 6:
				mappedStats.add("SummaryData");
				break;
			case 7:
				mappedStats.add("Percentile");
				break;
			case 8:
				mappedStats.add("SlabCount");
				break;
			case 11:
				mappedStats.add("Filter");
				break;
			case 13:
				mappedStats.add("Partial");
				break;

			default:
				mappedStats.add("Average");
				break;
			}
		}

		return mappedStats;
	}
	
	public static String mapAggrType(byte aggrType) {
        String aggregatedType = "AVG"; // Default to "Average"

        // Map the roll-up aggregation code to its aggregation name
        switch (aggrType) {
        case -1:
        	aggregatedType = "AVG"; 
			break;
        case 1:
            aggregatedType = "SUM"; 
			break;
        case 2:
            aggregatedType = "COUNT"; 
			break;
        case 3:
            aggregatedType = "AVG"; 
			break;
        case 4:
            aggregatedType = "PCT"; 
			break;
        default:
        	aggregatedType = "AVG"; 
            break;
        }

        return aggregatedType;
    }
	
	
	/**
	 * tags needs at least two entries. The hierarchy list must come back non-empty, because only
	 * its first node is expanded.
	 */
	public static List<List<String>> generateCombinations(MetricCloudClient cc,String accountName, List<SubjectTags> tags, String reqNamespace,List<String> nameSpaceList,  String cpmName) {
	    List<HierarchicalNodeDTO> nodeList = new ArrayList<>();
	    nodeList = constructHierarchyForTwoTags(cc,accountName,reqNamespace,nodeList, tags);
	    nodeList= cc.getHierarchyPosting().intersectHierarchyForAdditionalTags(cc,accountName,reqNamespace,nodeList, tags,nameSpaceList,cpmName);
	    
	    return generateAllValidCombinations(nodeList.get(0));
	} 
	
	private static List<List<String>> generateAllValidCombinations(HierarchicalNodeDTO rootNode) {
        List<List<String>> combinations = new ArrayList<>();
        List<String> combination = new ArrayList<>();
        generateCombinationsRecursive(rootNode, combination, combinations);
        return combinations;
    }

	/**
	 * Emits one list per root-to-leaf path. Example: root "acct" with leaf children "r1" and "r2"
	 * gives [[acct, r1], [acct, r2]]. A root with no children gives [[acct]].
	 */
	private static void generateCombinationsRecursive(HierarchicalNodeDTO data, 
            List<String> combination, 
            List<List<String>> combinations) {
        // Add current level's vector
        String vector = data.getVector();
        combination.add(vector);

        List<HierarchicalNodeDTO> subjects = data.getSubjects();
        if (subjects == null || subjects.isEmpty()) {
            // If there are no subjects, we've reached a complete combination
            combinations.add(combination);
        } else {
            // Recurse on each subject
            for (HierarchicalNodeDTO subject : subjects) {
                // Create a new list copy for each branch to avoid side effects
                List<String> newCombination = new ArrayList<>(combination);
                generateCombinationsRecursive(subject, newCombination, combinations);
            }
        }
    }

	
	public static List<HierarchicalNodeDTO> constructHierarchyForTwoTags(MetricCloudClient cci,String accountName , String nsMetric , List<HierarchicalNodeDTO> nodeList, List<SubjectTags> tags) {
	    for (int i = 0; i < 2; i++) {
	        String key = tags.get(i).getKey();
	        nodeList = constructHierarchy(cci,i, accountName, key, nsMetric, nodeList,tags);
	    }
	    return nodeList;
	}
	
	private static List<HierarchicalNodeDTO> constructHierarchy(MetricCloudClient cci,int level, String accountName, String key, String nsMetric,
			List<HierarchicalNodeDTO> nodeList, List<SubjectTags> tags) throws NullPointerException, IllegalArgumentException {

		// If it's the first call (root level), create a new node with level=0
		HierarchicalNodeDTO node = new HierarchicalNodeDTO();
		// Only levels 0 and 1 build nodes. Level 1 attaches regions to the node at index 0, so
		// level 0 must have run first.
		if (level == 0) {
			node.setMetadata(key);
			node.setVector(accountName); // Use the vector (account name) at level 0
			// Initialize vectorList and subjects lists
			node.setVectorList(new ArrayList<>());
			node.setSubjects(new ArrayList<>());
			// Add it to the list
			nodeList.add(node);
		} else if (level == 1) {
			// Fetch the regions for the namespace and account
			List<String> regionList = cci.getRegions(nsMetric, accountName);

			for (String region : regionList) {
				HierarchicalNodeDTO regionNode = new HierarchicalNodeDTO();
				regionNode.setMetadata(key);
				regionNode.setVector(region);
				regionNode.setVectorList(new ArrayList<>());
				regionNode.setSubjects(new ArrayList<>());
				node.getSubjects().add(regionNode); // Add each region as a subject
				nodeList.get(level - 1).getSubjects().add(regionNode); // Add to the previous level's subjects
			}
		}

		return nodeList;
	}
	
	
	/**
	 * Returns true for an empty collection. Only the outer maps are checked, so an outer map
	 * holding empty inner maps still counts as non-empty.
	 */
	public static boolean isCollectionEmpty(Collection<ConcurrentHashMap<String, ConcurrentHashMap<String, List<Integer>>>> regionMap) {
        // Check each ConcurrentHashMap in the collection
        for (ConcurrentHashMap<String, ConcurrentHashMap<String, List<Integer>>> outerMap : regionMap) {
            if (!outerMap.isEmpty()) {
                return false; // Collection is not empty
            }
        }
        return true; // Collection is empty
    }
}
