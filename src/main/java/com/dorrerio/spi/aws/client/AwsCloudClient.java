/*
 * Builds, caches and tears down AWS SDK clients that all use one stored access key, mixing v1
 * com.amazonaws clients with a few v2 software.amazon.awssdk ones. Each public getter looks up its
 * service's ConcurrentHashMap by region. On a miss it calls a private builder that reads the
 * access and secret key from the stored AwsDataSource at that moment, so a cached client keeps the
 * key it was built with until its map is cleared. authentication drives the lifecycle: it may load
 * the key from a credentials file under the work directory, clears caches according to the
 * operation type, and then checks the key by calling listMetrics through one CloudWatch client per
 * configured region. It returns a DataSourceOpResponse whose ConnectionStatus carries 201, 200,
 * 400, 401, or an AWS or 500 error code.
 */
package com.dorrerio.spi.aws.client;

import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.apigateway.AmazonApiGateway;
import com.amazonaws.services.apigateway.AmazonApiGatewayClientBuilder;
import com.amazonaws.services.athena.AmazonAthena;
import com.amazonaws.services.athena.AmazonAthenaClientBuilder;
import com.amazonaws.services.cloudformation.AmazonCloudFormation;
import com.amazonaws.services.cloudformation.AmazonCloudFormationClientBuilder;
import com.amazonaws.services.cloudfront.AmazonCloudFront;
import com.amazonaws.services.cloudfront.AmazonCloudFrontClientBuilder;
import com.amazonaws.services.codebuild.AWSCodeBuild;
import com.amazonaws.services.codebuild.AWSCodeBuildClientBuilder;
import com.amazonaws.services.codepipeline.AWSCodePipeline;
import com.amazonaws.services.codepipeline.AWSCodePipelineClientBuilder;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.amazonaws.services.ecr.AmazonECR;
import com.amazonaws.services.ecr.AmazonECRClientBuilder;
import com.amazonaws.services.ecs.AmazonECS;
import com.amazonaws.services.ecs.AmazonECSClientBuilder;
import com.amazonaws.services.eks.AmazonEKS;
import com.amazonaws.services.eks.AmazonEKSClientBuilder;
import com.amazonaws.services.elasticache.AmazonElastiCache;
import com.amazonaws.services.elasticache.AmazonElastiCacheClientBuilder;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClientBuilder;
import com.amazonaws.services.elasticloadbalancing.AmazonElasticLoadBalancing;
import com.amazonaws.services.elasticloadbalancing.AmazonElasticLoadBalancingClientBuilder;
import com.amazonaws.services.glue.AWSGlue;
import com.amazonaws.services.glue.AWSGlueClientBuilder;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagement;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagementClientBuilder;
import com.amazonaws.services.kinesis.AmazonKinesis;
import com.amazonaws.services.kinesis.AmazonKinesisClientBuilder;
import com.amazonaws.services.lambda.AWSLambda;
import com.amazonaws.services.lambda.AWSLambdaClientBuilder;
import com.amazonaws.services.rds.AmazonRDS;
import com.amazonaws.services.rds.AmazonRDSClientBuilder;
import com.amazonaws.services.redshift.AmazonRedshift;
import com.amazonaws.services.redshift.AmazonRedshiftClientBuilder;
import com.amazonaws.services.route53.AmazonRoute53;
import com.amazonaws.services.route53.AmazonRoute53ClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.securitytoken.AWSSecurityTokenService;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClientBuilder;
import com.amazonaws.services.securitytoken.model.GetCallerIdentityRequest;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClientBuilder;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;
import com.amazonaws.services.stepfunctions.AWSStepFunctions;
import com.amazonaws.services.stepfunctions.AWSStepFunctionsClientBuilder;
import com.amazonaws.services.workspaces.AmazonWorkspaces;
import com.amazonaws.services.workspaces.AmazonWorkspacesClientBuilder;
import com.dorrerio.DataSource;
import com.dorrerio.aws.model.AwsDataSource;
import com.dorrerio.aws.model.AwsKey;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.common.util.CommonUtil;
import com.dorrerio.spi.dto.ConnectionStatus;
import com.dorrerio.spi.dto.DataSourceOpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.awscore.exception.AwsServiceException;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.autoscaling.AutoScalingClient;
import software.amazon.awssdk.services.cloudwatch.CloudWatchAsyncClient;
import software.amazon.awssdk.services.ec2.Ec2Client;
import software.amazon.awssdk.services.elasticloadbalancingv2.ElasticLoadBalancingV2Client;
import software.amazon.awssdk.utils.SdkAutoCloseable;

/**
 * Concrete subclasses pass the data source in through the protected constructor. After that, every
 * getter shares the caches declared below, so all callers of one instance get the same client
 * objects for the same service and region.
 */
public abstract class AwsCloudClient
{

    /** Create a Logger, get the Log Manager for given class name. */
    private static Logger logger = LogManager.getLogger(AwsCloudClient.class);

    /**
     * Holds the key and the region list. authentication replaces this reference, and each client
     * built afterwards reads its key, while clients already cached keep the key they were built
     * with.
     */
    private AwsDataSource awsDataSource;
    /**
     * Each map caches one client per region name and is filled lazily by its getter through
     * computeIfAbsent. ConcurrentHashMap applies the builder at most once per absent key even with
     * concurrent callers, and it rejects a null region with NullPointerException.
     */
    private Map<String, AmazonEC2> amazonEC2 = new ConcurrentHashMap<>();
    private Map<String, AmazonS3> amazonS3 = new ConcurrentHashMap<>();
    private Map<String, AWSSecurityTokenService> amazonSTS = new ConcurrentHashMap<>();
    /**
     * This map is cleared on DELETE as well, is pruned of regions whose check failed, and decides
     * the authentication result by being empty or not. getCloudWatchMap hands out this same map.
     */
    private Map<String, CloudWatchAsyncClient> cloudWatch = new ConcurrentHashMap<>();
    private final Map<String, AmazonRDS> amazonRDS = new ConcurrentHashMap<>();
    private final Map<String, AmazonElastiCache> amazonElastiCache = new ConcurrentHashMap<>();
    private final Map<String, AWSLambda> amazonLambda = new ConcurrentHashMap<>();
    private final Map<String, AmazonRedshift> amazonRedshift = new ConcurrentHashMap<>();
    private final Map<String, AmazonCloudFront> amazonCloudFront = new ConcurrentHashMap<>();
    private final Map<String, AmazonIdentityManagement> amazonIAM = new ConcurrentHashMap<>();
    private final Map<String, AmazonDynamoDB> amazonDynamoDB = new ConcurrentHashMap<>();
    private final Map<String, AmazonElasticLoadBalancing> amazonELB = new ConcurrentHashMap<>();
    /**
     * Fully qualified because the classic and v2 load-balancing interfaces in the v1 SDK share the
     * simple name AmazonElasticLoadBalancing.
     */
    private final Map<String, com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancing> amazonELBV2 = new ConcurrentHashMap<>();
    private final Map<String, AmazonSNS> amazonSNS = new ConcurrentHashMap<>();
    private final Map<String, AmazonSQS> amazonSQS = new ConcurrentHashMap<>();
    private final Map<String, AmazonApiGateway> amazonApiGateway = new ConcurrentHashMap<>();
    private final Map<String, AmazonAthena> amazonAthena = new ConcurrentHashMap<>();
    private final Map<String, AWSElasticBeanstalk> amazonElasticBeanstalk = new ConcurrentHashMap<>();
    private final Map<String, AmazonCloudFormation> amazonCloudFormation = new ConcurrentHashMap<>();
    private final Map<String, AWSCodeBuild> amazonCodeBuild = new ConcurrentHashMap<>();
    private final Map<String, AmazonECR> amazonECR = new ConcurrentHashMap<>();
    private final Map<String, AWSCodePipeline> amazonCodePipeline = new ConcurrentHashMap<>();
    private final Map<String, AmazonWorkspaces> amazonWorkspaces = new ConcurrentHashMap<>();
    private final Map<String, AWSGlue> amazonGlue = new ConcurrentHashMap<>();
    private final Map<String, AWSStepFunctions> amazonStepFunctions = new ConcurrentHashMap<>();
    private final Map<String, AmazonKinesis> amazonKinesis = new ConcurrentHashMap<>();
    private final Map<String, AmazonRoute53> amazonRoute53 = new ConcurrentHashMap<>();
    private final Map<String, AmazonECS> amazonEcs = new ConcurrentHashMap<>();
    private final Map<String, AmazonEKS> amazonEks = new ConcurrentHashMap<>();
    /**
     * The v2_ maps hold software.amazon.awssdk clients. They are built with a v2 credentials
     * provider and without the v1 ClientConfiguration, so no timeout or retry override applies to
     * them.
     */
    private final Map<String, Ec2Client> v2_amazonEC2 = new ConcurrentHashMap<>();
    private final Map<String, AutoScalingClient> v2_amazonASG = new ConcurrentHashMap<>();
    private final Map<String, ElasticLoadBalancingV2Client> v2_amazonELB = new ConcurrentHashMap<>();

    /**
     * Only stores the reference; no client is built until a getter asks for one.
     */
    protected AwsCloudClient(AwsDataSource awsDataSource)
    {
        this.awsDataSource = awsDataSource;
    }

    public AwsDataSource getAwsDataSource()
    {
        return awsDataSource;
    }

    /*** Get Client's ***/

    public AWSSecurityTokenService getSTS()
    {
        // No-arg getters use the key "us-east-1". On a fresh cache, getSTS() followed by
        // getSTS("us-east-1") returns the same client object, because both look up that key.
        return getSTS(Regions.US_EAST_1.getName());
    }

    public AWSSecurityTokenService getSTS(String region)
    {
        // computeIfAbsent stores the client only if the builder returns normally. If building
        // throws, nothing is cached and the next call tries again.
        return amazonSTS.computeIfAbsent(region, k -> getSTSClient(region));
    }

    public AmazonEC2 getEC2()
    {
        return getEC2(Regions.US_EAST_1.getName());
    }

    public AmazonEC2 getEC2(String region)
    {
        return amazonEC2.computeIfAbsent(region, k -> getEC2Client(region));
    }

    /**
     * Only STS, EC2, S3, CloudWatch, ElastiCache and Lambda also offer a no-arg variant. Route53
     * has only the no-arg form, and every other service must be given a region.
     */
    public AmazonRDS getRDS(String region)
    {
        return amazonRDS.computeIfAbsent(region, r -> getRDSClient(region));
    }

    public AmazonS3 getS3()
    {
        // Uses the SDK's DEFAULT_REGION constant rather than US_EAST_1, so getS3() and getSTS()
        // need not share a region key. The S3 builder enables global bucket access, so buckets in
        // other regions remain reachable.
        return getS3(Regions.DEFAULT_REGION.getName());
    }

    public AmazonS3 getS3(String region)
    {
        return amazonS3.computeIfAbsent(region, k -> getS3Client(region));
    }
    
    public CloudWatchAsyncClient getCloudWatch()
    {
        return getCloudWatch(Regions.US_EAST_1.getName());
    }

    public CloudWatchAsyncClient getCloudWatch(String region)
    {
        // Builds on first use per region. createMissingCloudWatchClient relies on this to create
        // clients for regions that are not yet cached, including during NOOP.
        return cloudWatch.computeIfAbsent(region, k -> getCloudWatchClient(region));
    }

    public Map<String, CloudWatchAsyncClient> getCloudWatchMap()
    {
        // Returns the live map, not a copy. Entries that authentication removes and closes
        // disappear for holders of this map as well, and anything a caller puts here counts toward
        // the emptiness check that decides the authentication result.
        return cloudWatch;
    }

    public AmazonElastiCache getElastiCache()
    {
        return getElastiCache(Regions.US_EAST_1.getName());
    }

    public AmazonElastiCache getElastiCache(String region)
    {
        return amazonElastiCache.computeIfAbsent(region, r -> getElastiCacheClient(region));
    }

    /**
     * Classic and v2 load balancing each have their own map and builder keyed by the same region
     * strings, so one region can hold both kinds of client at once.
     */
    public AmazonElasticLoadBalancing getElasticLoadBalancing(String region) {
        return amazonELB.computeIfAbsent(region, r -> getElasticLoadBalancingClient(region));
    }

    public com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancing getElasticLoadBalancingV2(String region) {
        return amazonELBV2.computeIfAbsent(region, r -> getElasticLoadBalancingV2Client(region));
    }

    public AmazonSNS getSNS(String region) {
        return amazonSNS.computeIfAbsent(region, r -> getSNSClient(region));
    }

    public AmazonSQS getSQS(String region) {
        return amazonSQS.computeIfAbsent(region, r -> getSQSClient(region));
    }

    public AmazonApiGateway getApiGateway(String region) {
        return amazonApiGateway.computeIfAbsent(region, r -> getApiGatewayClient(region));
    }

    public AmazonAthena getAthena(String region) {
        return amazonAthena.computeIfAbsent(region, r -> getAthenaClient(region));
    }

    public AWSElasticBeanstalk getElasticBeanstalk(String region) {
        return amazonElasticBeanstalk.computeIfAbsent(region, r -> getElasticBeanstalkClient(region));
    }

    public AmazonCloudFormation getCloudFormation(String region) {
        return amazonCloudFormation.computeIfAbsent(region, r -> getCloudFormationClient(region));
    }

    public AWSCodeBuild getCodeBuild(String region) {
        return amazonCodeBuild.computeIfAbsent(region, r -> getCodeBuildClient(region));
    }

    public AmazonECR getECR(String region) {
        return amazonECR.computeIfAbsent(region, r -> getECRClient(region));
    }

    public Ec2Client getV2Ec2Client(String region) {
        // Kept apart from the v1 AmazonEC2 cache, so getEC2("x") and getV2Ec2Client("x") build two
        // independent clients for region x.
        return v2_amazonEC2.computeIfAbsent(region, k -> buildV2Ec2Client(region));
    }

    public AutoScalingClient getV2AutoScalingClient(String region) {
        return v2_amazonASG.computeIfAbsent(region, k -> buildV2AutoScalingClient(region));
    }

    public ElasticLoadBalancingV2Client getV2ElbClient(String region) {
        return v2_amazonELB.computeIfAbsent(region, k -> buildV2ElbClient(region));
    }

    public AWSLambda getLambda()
    {
        return getLambda(Regions.US_EAST_1.getName());
    }

    public AWSLambda getLambda(String region)
    {
        return amazonLambda.computeIfAbsent(region, r -> getLambdaClient(region));
    }

    public AmazonRedshift getRedshift(String region)
    {
        return amazonRedshift.computeIfAbsent(region, r -> getRedshiftClient(region));
    }

    public AmazonCloudFront getCloudFront(String region)
    {
        return amazonCloudFront.computeIfAbsent(region, r -> getCloudFrontClient(region));
    }

    public AmazonIdentityManagement getIAM(String region)
    {
        return amazonIAM.computeIfAbsent(region, r -> getIAMClient(region));
    }

    public AmazonDynamoDB getDynamoDB(String region)
    {
        return amazonDynamoDB.computeIfAbsent(region, r -> getDynamoDBClient(region));
    }

    public AWSCodePipeline getCodePipeline(String region) {
        return amazonCodePipeline.computeIfAbsent(region, r -> getCodePipelineClient(region));
    }

    public AmazonWorkspaces getWorkSpaces(String region) {
        return amazonWorkspaces.computeIfAbsent(region, r -> getWorkSpacesClient(region));
    }

    public AWSGlue getGlue(String region) {
        return amazonGlue.computeIfAbsent(region, r -> getGlueClient(region));
    }

    public AWSStepFunctions getStepFunctions(String region) {
        return amazonStepFunctions.computeIfAbsent(region, r -> getStepFunctionsClient(region));
    }

    public AmazonKinesis getKinesis(String region) {
        return amazonKinesis.computeIfAbsent(region, r -> getKinesisClient(region));
    }

    /**
     * The cache key is the fixed string "global", and the builder always targets us-east-1, so
     * exactly one Route53 client exists per instance.
     */
    public AmazonRoute53 getRoute53() {
        // Route53 is typically global, not region-specific
        return amazonRoute53.computeIfAbsent("global", r -> getRoute53Client());
    }

    public AmazonECS getECS(String region) {
        return amazonEcs.computeIfAbsent(region, r -> getECSClient(region));
    }

    public AmazonEKS getEKS(String region) {
        return amazonEks.computeIfAbsent(region, r -> getEKSClient(region));
    }

    /*** Create Client's ***/
    private AWSSecurityTokenService getSTSClient(String region)
    {
        // Every v1 builder follows this pattern: a new BasicAWSCredentials made from the current
        // key, wrapped in a static provider, plus a new ClientConfiguration. The key is read once,
        // here, which is why replacing the data source does not reach clients already built.
        return AWSSecurityTokenServiceClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonEC2 getEC2Client(String region)
    {
        return AmazonEC2ClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonS3 getS3Client(String region)
    {
        // enableForceGlobalBucketAccess lets requests for a bucket in another region be routed to
        // that bucket's region instead of the configured one.
        return AmazonS3ClientBuilder.standard().withRegion(region).enableForceGlobalBucketAccess()
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonRDS getRDSClient(String region)
    {
        return AmazonRDSClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }
    
    private CloudWatchAsyncClient getCloudWatchClient(String region) {
        // A v2 async client: the region string passes through Region.of, and the provider is a
        // snapshot of the current key taken at build time.
        return CloudWatchAsyncClient.builder()
                .region(Region.of(region))
                .credentialsProvider(getAwsCredentialsProvider())  // Set custom credentials provider
                .build();
    }

    private AmazonElastiCache getElastiCacheClient(String region)
    {
        return AmazonElastiCacheClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AWSLambda getLambdaClient(String region)
    {
        return AWSLambdaClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonRedshift getRedshiftClient(String region)
    {
        return AmazonRedshiftClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonCloudFront getCloudFrontClient(String region)
    {
        return AmazonCloudFrontClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonIdentityManagement getIAMClient(String region)
    {
        return AmazonIdentityManagementClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonDynamoDB getDynamoDBClient(String region)
    {
        return AmazonDynamoDBClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AWSCodePipeline getCodePipelineClient(String region) {
        return AWSCodePipelineClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonWorkspaces getWorkSpacesClient(String region) {
        return AmazonWorkspacesClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AWSGlue getGlueClient(String region) {
        return AWSGlueClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AWSStepFunctions getStepFunctionsClient(String region) {
        return AWSStepFunctionsClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonKinesis getKinesisClient(String region) {
        return AmazonKinesisClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonRoute53 getRoute53Client() {
        return AmazonRoute53ClientBuilder.standard().withRegion(Regions.US_EAST_1)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonElasticLoadBalancing getElasticLoadBalancingClient(String region) {
        return AmazonElasticLoadBalancingClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonECS getECSClient(String region) {
        return AmazonECSClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonEKS getEKSClient(String region) {
        return AmazonEKSClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancing getElasticLoadBalancingV2Client(String region) {
        return com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancingClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonSNS getSNSClient(String region) {
        return AmazonSNSClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonSQS getSQSClient(String region) {
        return AmazonSQSClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonApiGateway getApiGatewayClient(String region) {
        return AmazonApiGatewayClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonAthena getAthenaClient(String region) {
        return AmazonAthenaClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AWSElasticBeanstalk getElasticBeanstalkClient(String region) {
        return AWSElasticBeanstalkClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonCloudFormation getCloudFormationClient(String region) {
        return AmazonCloudFormationClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AWSCodeBuild getCodeBuildClient(String region) {
        return AWSCodeBuildClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    private AmazonECR getECRClient(String region) {
        return AmazonECRClientBuilder.standard().withRegion(region)
                .withCredentials(new AWSStaticCredentialsProvider(getBasicAWSCredentials()))
                .withClientConfiguration(getClientConfiguration()).build();
    }

    /**
     * The three v2 builders below share this shape, and each reads the key through
     * getAwsCredentialsProvider at build time.
     */
    private Ec2Client buildV2Ec2Client(String region) {
        return Ec2Client.builder()
                .region(Region.of(region))
                .credentialsProvider(getAwsCredentialsProvider())
                .build();
    }

    private AutoScalingClient buildV2AutoScalingClient(String region) {
        return AutoScalingClient.builder()
                .region(Region.of(region))
                .credentialsProvider(getAwsCredentialsProvider())
                .build();
    }

    private ElasticLoadBalancingV2Client buildV2ElbClient(String region) {
        return ElasticLoadBalancingV2Client.builder()
                .region(Region.of(region))
                .credentialsProvider(getAwsCredentialsProvider())
                .build();
    }

    /*** Customization ***/

    private BasicAWSCredentials getBasicAWSCredentials()
    {
        // Reads the key fresh on each call. awsDataSource and its AwsKey must be non-null when a
        // client is first built; otherwise the getter throws NullPointerException from inside
        // computeIfAbsent and nothing is cached.
        String accessKeyId = awsDataSource.getAwsKey().getAccessKey();
        String secretAccessKey = awsDataSource.getAwsKey().getSecretKey();
        return new BasicAWSCredentials(accessKeyId, secretAccessKey);
    }
    
    /**
     * Public v2 counterpart of the method above; each call returns a new provider holding the key
     * as it stands at that moment.
     */
    public AwsCredentialsProvider getAwsCredentialsProvider() {
        return StaticCredentialsProvider.create(AwsBasicCredentials.create(awsDataSource.getAwsKey().getAccessKey(), awsDataSource.getAwsKey().getSecretKey()));
    }

    private ClientConfiguration getClientConfiguration()
    {
        // A new configuration object for each client, so no two clients share mutable settings.
        ClientConfiguration clientConfig = new ClientConfiguration();
        // 20000 ms gives a 20-second limit for opening a connection. Up to 3 retries on retryable
        // errors means a failing request is sent at most 4 times.
        clientConfig.setConnectionTimeout(20000);
        clientConfig.setMaxErrorRetry(3);

        return clientConfig;
    }

    /*** API to create/delete client's ***/

    public DataSourceOpResponse authentication(DataSource dataSource, OperationType operationType)
    {
        // The data source is swapped before anything else, so the key loaded below and every
        // client built later come from this object. A DataSource of another type fails here with
        // ClassCastException.
        awsDataSource = (AwsDataSource) dataSource;
        DataSourceOpResponse response = new DataSourceOpResponse();
        // equals is called on the option itself, so the option must be non-null. Any other value
        // leaves the key already carried by the data source untouched.
        if(awsDataSource.getSelectAuthMechanismOpt().equals("credential_file")) {
        	// The file name is appended to the .aws folder under the work directory; the checks
        	// below make sure the final path stays inside that folder.
        	String filepath = CommonUtil.getWorkPath()+"/.aws/"+awsDataSource.getCredentialFile().getFileName(); 
        	logger.info("filePath : {}, dataSource.getFileName: {}",filepath, awsDataSource.getCredentialFile().getFileName());
    		Properties credentials = new Properties();
    		 try {
    			 // Both paths are made absolute and normalized so that segments such as .. are
    			 // resolved before comparing. A file name of ../other resolves outside .aws and is
    			 // rejected, and a name of . resolves to the folder itself and is rejected too.
    			 // Path.startsWith compares whole name elements, not characters.
    			 Path baseDir = Paths.get(CommonUtil.getWorkPath()+"/.aws/").toAbsolutePath().normalize();
    			 Path credentialPath = Paths.get(filepath).toAbsolutePath().normalize();
    			 if (!credentialPath.startsWith(baseDir) || credentialPath.equals(baseDir)) {
    				 throw new FileNotFoundException(filepath);
    			 }
    			 // try-with-resources closes the stream even when load throws. Properties.load
    			 // reads key=value lines, and when a key repeats, as in a file holding several
    			 // profiles, the last occurrence wins.
    			 try (FileInputStream inputStream = new FileInputStream(new File(credentialPath.toString()))) {
    				 credentials.load(inputStream);
    			 }
             } catch (Exception e) {
                  // Any failure, including a rejected path, is only logged. Execution continues
                  // with an empty Properties, so both keys read below are then null.
                  logger.error("Error: AWS credentials file not found at /home/.aws: {}", e.getMessage(), e);
              }
                    
		    // Only these two property names are read; every other entry in the file is ignored.
		    String accessKeyId = credentials.getProperty("aws_access_key_id");
		    String secretAccessKey = credentials.getProperty("aws_secret_access_key");
		    logger.info("accessKeyId :{}", accessKeyId);
		    AwsKey awsKey = new AwsKey();
		    awsKey.setAccessKey(accessKeyId);
		    awsKey.setSecretKey(secretAccessKey);
		    // A new AwsKey replaces the old one, so keys from the file override any key that
		    // arrived with the data source.
		    awsDataSource.setAwsKey(awsKey);
        }
        // A null operationType makes this switch throw NullPointerException, as every Java enum
        // switch does.
        switch (operationType)
        {
            // CREATE and UPDATE first close and drop every cached client, CloudWatch and the other
            // services alike, so each is rebuilt from the key just set.
            case CREATE:
            case UPDATE:
                //Clear & create the client.
                clearAllCloudWatchClient();
                // The other clients are dropped without being rebuilt; each is recreated lazily
                // with the new key on its getter's next call.
                clearAllOtherClients();
                // Only CloudWatch clients are rebuilt here, one per listed region, and building
                // them doubles as the credential check.
                return createMissingCloudWatchClient(operationType);
            // DELETE closes only the CloudWatch clients and makes no AWS call. The other service
            // clients stay cached and usable with the key they were built with.
            case DELETE:
                //close cloudwatch client
                clearAllCloudWatchClient();
                ConnectionStatus connectionStatus = createCloudClientDeletedStatus();
                response.setConnectionStatus(connectionStatus);
                return response;
            // NOOP clears nothing: regions already cached reuse their client and are checked
            // again, and only regions missing from the map get a new client.
            case NOOP:
                //if cloudwatch client is not exist then create one
                return createMissingCloudWatchClient(operationType);
            // Reached for any other OperationType constant; returns 400 without touching the
            // caches.
            default:
                //UNKNOWN
                connectionStatus = createNotValidOpTypeStatus("please do CREATE/UPDATE/DELETE.");
                response.setConnectionStatus(connectionStatus);
                return response;
        }
    }

    private void clearAllCloudWatchClient()
    {
        // ConcurrentHashMap iteration tolerates removal during forEach. remove(region, client)
        // deletes the pair only if the region still maps to that same client, so a client put in
        // concurrently is kept.
        cloudWatch.forEach((region, client) -> {
            if (client != null) {
                try {
                    client.close(); // Ensure client is closed to release resources
                } catch (Exception e) {
                    // A close failure is logged and the entry is still removed, so one bad client
                    // does not stop the rest from being cleared.
                    logger.error("Failed to close CloudWatchAsyncClient for region {}", region, e);
                }
            }
            cloudWatch.remove(region, client); // Remove from map
        });
    }

    /**
     * Walks all 31 client maps except cloudWatch, which has its own clearing method.
     */
    private void clearAllOtherClients()
    {
        for (Map<String, ?> clients : List.of(amazonEC2, amazonS3, amazonSTS, amazonRDS, amazonElastiCache, amazonLambda,
                amazonRedshift, amazonCloudFront, amazonIAM, amazonDynamoDB, amazonELB, amazonELBV2, amazonSNS, amazonSQS,
                amazonApiGateway, amazonAthena, amazonElasticBeanstalk, amazonCloudFormation, amazonCodeBuild, amazonECR,
                amazonCodePipeline, amazonWorkspaces, amazonGlue, amazonStepFunctions, amazonKinesis, amazonRoute53,
                amazonEcs, amazonEks, v2_amazonEC2, v2_amazonASG, v2_amazonELB)) {
            clients.forEach((region, client) -> {
                // v1 clients are shut down through AmazonWebServiceClient and v2 clients are
                // closed through SdkAutoCloseable. An entry of neither kind is only removed.
                if (client instanceof AmazonWebServiceClient) {
                    ((AmazonWebServiceClient) client).shutdown();
                } else if (client instanceof SdkAutoCloseable) {
                    ((SdkAutoCloseable) client).close();
                }
                // A conditional remove, as in the CloudWatch clear, so a client inserted for the
                // region after this one was read survives.
                clients.remove(region, client);
            });
        }
    }

    /**
     * For checking cloudwatch client
     * if not any cloudwatch client available then first create the client and then check cloudwatch validity by hitting the cloudwatch listMetrices api
     */
    private DataSourceOpResponse createMissingCloudWatchClient(OperationType operationType)
    {
        // Starts as an empty status. Each validation or result path replaces it, and
        // handleException fills it in place when a call throws.
        DataSourceOpResponse response = new DataSourceOpResponse();
        ConnectionStatus connectionStatus = new ConnectionStatus();
       
        try {
            // With a cost management configuration present, the key is first checked outside
            // CloudWatch, through STS caller identity in us-east-1 and the export bucket's
            // location. These are v1 calls, so a failure reaches the outer catch as a v1
            // exception, not an AwsServiceException, and handleException reports it as 500 with
            // the exception message.
            if( awsDataSource.getAwsCloudCostManagemetConfiguration() != null) {
                getSTS()
                        .getCallerIdentity(new GetCallerIdentityRequest());

                // The returned bucket region is discarded; the call only has to succeed.
                getS3().getBucketLocation(awsDataSource.getAwsCloudCostManagemetConfiguration()
                        .getExportAWSS3BucketName());
            }

            List<String> regions = awsDataSource.getRegions();
            
            // An absent or empty list yields 400, but only after the STS and S3 checks above have
            // run. For CREATE and UPDATE the caches were already cleared by this point.
            if (regions == null || regions.isEmpty()) {
            	 connectionStatus = createNotValidOpTypeStatus("please provide alteast one valid region");
                 response.setConnectionStatus(connectionStatus);
                 return response;
            }
            // Regions are checked one at a time, and a failure in one does not stop the loop. With
            // regions us-east-1 and eu-west-1 where only eu-west-1 answers, the map ends with just
            // eu-west-1 and the result is 201.
            for (int idx = 0; idx < regions.size(); idx++) {
                String region = regions.get(idx);
                // Building the client happens outside the inner try, so an error while building
                // goes to the outer catch and ends the whole check.
                CloudWatchAsyncClient cloudWatchAsyncClient = getCloudWatch(region);
                try {
                    //check cloudwatch validity region wise by doing listMetrices api call
                    cloudWatchAsyncClient.listMetrics().join();  // This blocks and waits for the result of the async call
                } catch (CompletionException ce) {
                    // Handle the exception if listMetrics fails
                    Throwable cause = ce.getCause(); // Get the underlying cause of the CompletionException
                    // join wraps a failure of the async call in CompletionException, so the cause
                    // logged here is the AWS error itself.
                    logger.error("CloudWatch listMetrics failed for region {}: {}", region, cause.getMessage(), cause);
                    
                    // Removing and closing the CloudWatchAsyncClient if authentication failed
                    cloudWatch.remove(region, cloudWatchAsyncClient);
                    cloudWatchAsyncClient.close();
                }
                catch (Exception e) {
                    // Handle other unexpected exceptions
                    logger.error("Unexpected error during listMetrics for region {}", region, e);
                    // The client is removed only if it is still the one mapped for this
                    // region, and closed. A failed region is then absent, so a later NOOP call
                    // builds a fresh client for it.
                    cloudWatch.remove(region, cloudWatchAsyncClient);
                    cloudWatchAsyncClient.close();
                    
                }
            }
            
            //if any client is exist then authenticated
            if (!cloudWatch.isEmpty()) {
            	// Non-empty means at least one client is cached. After CREATE or UPDATE this
            	// implies a listed region passed; under NOOP, clients cached by earlier calls for
            	// regions no longer listed also count.
            	connectionStatus  = createAuthenticatedStatus(operationType);
            } else {
            	// AWS authentication failed
                connectionStatus = createUnauthorizedUnknownReasonStatus();
            }
        } catch (Exception e) {
            // Failures outside the per-region try, such as the STS or S3 checks or building a
            // client, end up here, and their code and message replace the status fields.
            handleException(e, connectionStatus);
        }

        response.setConnectionStatus(connectionStatus);
        return response;
    }
    

    private ConnectionStatus createAuthenticatedStatus(OperationType operationType)
    {
        ConnectionStatus connectionStatus = new ConnectionStatus();

        logger.info("inside the createAuthenticatedStatus method");
        System.out.println("inside the createAuthenticatedStatus method");
        // Only UPDATE gets the "Updated" wording; CREATE and NOOP both report a newly established
        // connection. Both variants set 201 as code and HTTP code.
        if (operationType == OperationType.UPDATE)
        {
            connectionStatus.setDetailedMsg("Connection with AWS CloudWatch using the provided name { "
                    + awsDataSource.getName() + " } Authenticated with the Updated Cridentials.");
            connectionStatus.setMsg("AWS connection Updated.");
        }
        else
        {
            connectionStatus.setDetailedMsg("Connection with AWS CloudWatch using the provided name { "
                    + awsDataSource.getName() + " } Authenticated.");
            connectionStatus.setMsg("AWS connection established.");
        }
        connectionStatus.setCode(201);
        connectionStatus.setHttpCode(201);

        return connectionStatus;
    }

    private ConnectionStatus createCloudClientDeletedStatus()
    {
        // DELETE reports 200, which keeps it distinct from the 201 used for successful
        // authentication.
        ConnectionStatus connectionStatus = new ConnectionStatus();

        logger.info("inside the createCloudClientDeletedStatus method");
        connectionStatus.setDetailedMsg("Connection with AWS CloudWatch is closed.");
        connectionStatus.setCode(200);

        connectionStatus.setMsg("AWS connection Closed.");
        connectionStatus.setHttpCode(200);

        return connectionStatus;
    }

    /**
     * Used both for an unknown operation and for a missing region list. The argument follows a
     * fixed prefix, for example "Not a valid Operation, please do CREATE/UPDATE/DELETE."
     */
    private ConnectionStatus createNotValidOpTypeStatus(String message) {
        ConnectionStatus connectionStatus = new ConnectionStatus();

        logger.info("inside the createNotValidOpTypeStatus method");
        connectionStatus.setDetailedMsg("Not a valid Operation, " + message);
        connectionStatus.setCode(400);
        connectionStatus.setMsg("Not a valid Operation.");
        connectionStatus.setHttpCode(400);

        return connectionStatus;
    }

    /**
     * Carries no AWS detail; reached only when the CloudWatch map is empty after the region loop,
     * so the AWS error text appears only in the log.
     */
    private ConnectionStatus createUnauthorizedUnknownReasonStatus() {
        ConnectionStatus connectionStatus = new ConnectionStatus();
        logger.info("inside the createUnauthorizedUnknownReasonStatus method");
        connectionStatus.setDetailedMsg("Unauthorized access due to unknown reasons.");
        connectionStatus.setCode(401);
        connectionStatus.setMsg("Unauthorized access to AWS resources.");
        connectionStatus.setHttpCode(401);

        return connectionStatus;
    }

    /**
     * Fills the caller's status object in place, so the response built afterwards carries these
     * values. The message and the detailed message get the same text.
     */
    private void handleException(Exception e, ConnectionStatus connectionStatus) {
        logger.info("Error in making the connection: " + e.getMessage());
        int statusCode = getHttpStatusCode(e);
        // For a v2 service error, the message from AWS's error details is used instead of the full
        // exception text.
        String errorMessage = (e instanceof AwsServiceException)
                ? ((AwsServiceException) e).awsErrorDetails().errorMessage()
                : e.getMessage();

        connectionStatus.setCode(statusCode);
        connectionStatus.setHttpCode(statusCode);
        connectionStatus.setMsg(errorMessage);
        connectionStatus.setDetailedMsg(errorMessage);
    }

    /**
     * A v2 service error yields the HTTP status AWS actually sent, so a 403 response gives 403.
     * Every other exception, including v1 SDK errors and client-side failures, maps to 500.
     */
    private int getHttpStatusCode(Exception e) {
        if (e instanceof AwsServiceException) {
            AwsServiceException awsServiceException = (AwsServiceException) e;
            return awsServiceException.awsErrorDetails().sdkHttpResponse().statusCode();
        }
        return 500;
    }
}
